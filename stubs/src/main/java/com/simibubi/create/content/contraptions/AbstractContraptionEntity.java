// Stand-in for Create's AbstractContraptionEntity (the host): the entity that carries a contraption. Its position is
// the world position of local (0, 0, 0); it does not turn. Each tick it runs its actors' movement behaviours, and a
// player's click on one of its blocks goes to that block's interaction behaviour.
package com.simibubi.create.content.contraptions;

import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.decoration.slidingDoor.DoorControl;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractContraptionEntity extends Entity {
    protected final Contraption contraption;
    /** Stand-in for the station (or elevator floor) the contraption has stopped at: the doors it opens; null for none. */
    public DoorControl doorControl;

    protected AbstractContraptionEntity(Level level, Contraption contraption) {
        super(level);
        this.contraption = contraption;
        contraption.entity = this;
    }

    public Contraption getContraption() { return contraption; }

    public void setBlock(BlockPos localPos, StructureBlockInfo info) { contraption.blocks.put(localPos, info); }

    /**
     * partialTicks is ignored and no rotation is applied, unlike Create, which turns the vector by
     * the contraption's rotation and interpolates the position.
     */
    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) { return localVec.add(position()); }

    public boolean handlePlayerInteraction(Player player, BlockPos localPos, Direction side, InteractionHand hand) {
        MovingInteractionBehaviour behaviour = contraption.interactors.get(localPos);
        return behaviour != null && behaviour.handlePlayerInteraction(player, hand, localPos, this);
    }

    @Override public void tick() {
        for (MovementContext context : contraption.actors) {
            Vec3 position = toGlobalVector(Vec3.atCenterOf(context.localPos), 1);
            context.motion = context.position == null ? Vec3.ZERO : position.subtract(context.position);
            context.position = position;
            MovementBehaviour.REGISTRY.get(context.state.getBlock()).tick(context);
        }
    }
}
