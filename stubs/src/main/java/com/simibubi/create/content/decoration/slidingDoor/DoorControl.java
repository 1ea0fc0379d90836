// Stand-in for Create's DoorControl (the host): which side's doors a station opens.
package com.simibubi.create.content.decoration.slidingDoor;

import net.minecraft.core.Direction;

public enum DoorControl {
    ALL, NORTH, EAST, SOUTH, WEST, NONE;

    public boolean matches(Direction side) {
        return switch (this) {
            case ALL -> true;
            case NONE -> false;
            default -> side.getName().equals(name().toLowerCase(java.util.Locale.ROOT));
        };
    }
}
