// Stand-in for Minecraft's Entity (the host): something in a level with a position and a view direction.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;
    private boolean removed;
    protected float eyeHeight = 0;

    public Entity(Level level) { this.level = level; }

    public UUID getUUID() { return uuid; }
    public void setUUID(UUID value) { uuid = value; }
    public Level level() { return level; }
    public void sendSystemMessage(Component message) {}

    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { position = pos; }
    public void moveTo(double x, double y, double z, float yaw, float pitch) { setPos(x, y, z); yRot = yaw; xRot = pitch; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float value) { yRot = value; }
    public void setXRot(float value) { xRot = value; }
    public float getEyeHeight() { return eyeHeight; }
    public Vec3 getEyePosition() { return position.add(0, eyeHeight, 0); }
    /**
     * Ignores partialTicks; Minecraft's Entity interpolates from the previous tick's position.
     */
    public Vec3 getEyePosition(float partialTicks) { return getEyePosition(); }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    /**
     * Ignores partialTicks; Minecraft's uses the interpolated rotation.
     */
    public Vec3 getViewVector(float partialTicks) { return getLookAngle(); }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    /**
     * A fixed 0.6 by 1.8 box at the feet for every entity; Minecraft's sizes it from the entity's
     * dimensions.
     */
    public AABB getBoundingBox() { return new AABB(getX() - 0.3, getY(), getZ() - 0.3, getX() + 0.3, getY() + 1.8, getZ() + 0.3); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean value) { shiftKeyDown = value; }
    public boolean isRemoved() { return removed; }
    public boolean isSpectator() { return false; }
    /** Runs each server tick while the entity is in a server level. */
    public void tick() {}
}
