// Stand-in for Create's IHaveGoggleInformation (the host): a block entity that adds lines to the goggles overlay.
package com.simibubi.create.api.equipment.goggles;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface IHaveGoggleInformation {
    /** Adds the lines shown while a player wearing goggles looks at the block; false shows none. */
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) { return false; }
}
