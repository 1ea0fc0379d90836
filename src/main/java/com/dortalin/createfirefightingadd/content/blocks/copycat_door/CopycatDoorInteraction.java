/*
 * Handles right-clicks on copycat doors carried by a contraption. handlePlayerInteraction looks up
 * the clicked block in the contraption's own block map and lets wrench clicks pass through. On the
 * server it calls setOpen, which rewrites the door's stored state and, for short sliding doors,
 * the matching partner's state. setOpen then invalidates the contraption colliders so collision
 * follows the new pose.
 */
package com.dortalin.createfirefightingadd.content.blocks.copycat_door;

import com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.equipment.wrench.WrenchItem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class CopycatDoorInteraction extends MovingInteractionBehaviour {
	/** Toggles a copycat door on a contraption unless a wrench is held. */
	@Override
	public boolean handlePlayerInteraction(Player player, InteractionHand hand, BlockPos pos, AbstractContraptionEntity entity) {
		// pos is the contraption-local key. Returning false for non-doors leaves the click to
		// other handling.
		StructureTemplate.StructureBlockInfo info = entity.getContraption().getBlocks().get(pos);
		if (info == null || !(info.state().getBlock() instanceof CopycatDoorBlock))
			return false;
		if (player.getItemInHand(hand).getItem() instanceof WrenchItem)
			return false;
		// The client also returns true, so the click is consumed on both sides, but only the
		// server edits the contraption.
		if (!entity.level().isClientSide)
			setOpen(entity, info, !info.state().getValue(CopycatDoorBlock.OPEN));
		return true;
	}

	/** Updates a door and its short-slider partner in the moving structure. */
	static void setOpen(AbstractContraptionEntity entity, StructureTemplate.StructureBlockInfo info, boolean open) {
		Contraption contraption = entity.getContraption();
		// VISIBLE is set true only for the trapdoor; other doors are stored hidden, which is what
		// lets CopycatDoorRenderer draw them animating.
		entity.setBlock(info.pos(), new StructureTemplate.StructureBlockInfo(info.pos(), info.state().setValue(CopycatDoorBlock.OPEN, open)
				.setValue(CopycatDoorBlock.VISIBLE, info.state().getBlock() instanceof MultidirectionalTrapdoorBlock), info.nbt()));
		if (info.state().getBlock() instanceof ShortSlidingDoorBlock) {
			BlockPos pos = ShortSlidingDoorBlock.partnerPos(info.pos(), info.state());
			StructureTemplate.StructureBlockInfo other = contraption.getBlocks().get(pos);
			// The partner is changed only when it exists and matches, and it is always stored
			// hidden with the same OPEN value.
			if (other != null && ShortSlidingDoorBlock.matches(info.state(), other.state())) {
				entity.setBlock(pos, new StructureTemplate.StructureBlockInfo(pos, other.state()
						.setValue(CopycatDoorBlock.OPEN, open).setValue(CopycatDoorBlock.VISIBLE, false), other.nbt()));
			}
		}
		// Without this, collisions would keep using the shape from before the toggle.
		contraption.invalidateColliders();
	}
}
