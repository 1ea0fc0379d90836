// Stand-in for Create's MovementBehaviour (the host): what a block does while a contraption carries it; the contraption
// entity calls tick for each such block (actor) every tick.
package com.simibubi.create.api.behaviour.movement;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import net.minecraft.world.level.block.Block;

public interface MovementBehaviour {
    SimpleRegistry<Block, MovementBehaviour> REGISTRY = SimpleRegistry.create();

    default void tick(MovementContext context) {}
}
