// Stand-in for NeoForge's @EventBusSubscriber (the host): the launcher registers such classes' static listeners.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
    Bus bus() default Bus.BOTH;

    /** BOTH routes each listener to the mod bus or the game bus by its event type. */
    enum Bus { GAME, MOD, BOTH }
}
