// Stand-in for Create's ContraptionMovementSetting (the host): whether contraptions may move a block.
package com.simibubi.create.api.contraption;

public enum ContraptionMovementSetting {
    MOVABLE, NO_PICKUP, UNMOVABLE;

    /** A block that decides its own setting. */
    public interface MovementSettingProvider {
        ContraptionMovementSetting getContraptionMovementSetting();
    }
}
