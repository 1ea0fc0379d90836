// Stand-in for Simulated's InteractCallback (the host): a handler of use/attack key clicks and its result.
package dev.simulated_team.simulated.util.click_interactions;

import net.minecraft.client.KeyMapping;

@FunctionalInterface
public interface InteractCallback {
    Result onUse(int button, int action, KeyMapping key);

    /** consumed: the click was handled and goes no further. */
    record Result(boolean consumed) {
        public static Result empty() { return new Result(false); }
        public static Result consume() { return new Result(true); }
    }
}
