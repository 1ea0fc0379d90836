// Stand-in for Create's ValueSettingsBehaviour (the host): a behaviour set through the value settings board; the board's
// choice reaches the server as setValueSettings (Create's value settings packet).
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public interface ValueSettingsBehaviour {
    record ValueSettings(int row, int value) {}

    ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult);

    void setValueSettings(Player player, ValueSettings valueSetting, boolean ctrlDown);

    ValueSettings getValueSettings();
}
