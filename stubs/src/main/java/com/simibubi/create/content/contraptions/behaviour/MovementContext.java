// Stand-in for Create's MovementContext (the host): what a moving block's behaviour is handed each tick: the world, the
// contraption, the block's local position and state, its world position and motion, and the behaviour's saved data.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

public class MovementContext {
    public final Level world;
    public final BlockState state;
    public final BlockPos localPos;
    public final Contraption contraption;
    public Vec3 position;
    public Vec3 motion = Vec3.ZERO;
    public CompoundTag data = new CompoundTag();

    public MovementContext(Level world, StructureBlockInfo info, Contraption contraption) {
        this.world = world;
        this.state = info.state();
        this.localPos = info.pos();
        this.contraption = contraption;
    }
}
