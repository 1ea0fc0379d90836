// Stand-in for Create's ValueBoxTransform (the host): where a value box sits on a block (block-local), and whether a
// hit is on it (within half its scale of its centre).
package com.simibubi.create.foundation.blockEntity.behaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class ValueBoxTransform {
    protected float scale = .5f;

    public abstract Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state);

    public boolean testHit(LevelAccessor level, BlockPos pos, BlockState state, Vec3 localHit) {
        Vec3 offset = getLocalOffset(level, pos, state);
        return offset != null && localHit.distanceTo(offset) < scale / 2;
    }

    /** A box on one side: its south-side location turned to that side (about Y, then X, through the block centre). */
    public abstract static class Sided extends ValueBoxTransform {
        protected Direction direction = Direction.UP;

        public Sided fromSide(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Direction getSide() { return direction; }

        protected abstract Vec3 getSouthLocation();

        protected boolean isSideActive(BlockState state, Direction direction) { return true; }

        @Override public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
            Direction side = getSide();
            double yaw = Math.toRadians(side.getAxis().isVertical() ? 0 : side.getAxis() == Direction.Axis.X ? -side.toYRot() : side.toYRot());
            double pitch = Math.toRadians(side == Direction.UP ? -90 : side == Direction.DOWN ? 90 : 0);
            Vec3 v = getSouthLocation().subtract(.5, .5, .5);
            v = new Vec3(v.x * Math.cos(yaw) + v.z * Math.sin(yaw), v.y, v.z * Math.cos(yaw) - v.x * Math.sin(yaw));
            v = new Vec3(v.x, v.y * Math.cos(pitch) - v.z * Math.sin(pitch), v.z * Math.cos(pitch) + v.y * Math.sin(pitch));
            return v.add(.5, .5, .5);
        }

        @Override public boolean testHit(LevelAccessor level, BlockPos pos, BlockState state, Vec3 localHit) {
            return isSideActive(state, getSide()) && super.testHit(level, pos, state, localHit);
        }
    }
}
