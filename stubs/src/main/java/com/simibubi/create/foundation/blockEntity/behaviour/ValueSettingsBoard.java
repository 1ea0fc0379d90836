// Stand-in for Create's ValueSettingsBoard (the host): what the value settings board offers (rows of 0..maxValue).
package com.simibubi.create.foundation.blockEntity.behaviour;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ValueSettingsBoard(Component title, int maxValue, int milestoneInterval, List<Component> rows, ValueSettingsFormatter formatter) {}
