// Stand-in for Create's AllAdvancements (the host): the advancements the mod awards.
package com.simibubi.create.foundation.advancement;

public class AllAdvancements {
    public static final CreateAdvancement HAND_CRANK = new CreateAdvancement("hand_crank");
}
