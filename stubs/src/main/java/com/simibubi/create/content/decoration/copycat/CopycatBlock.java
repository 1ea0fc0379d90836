// Stand-in for Create's CopycatBlock (the host): a block that takes on the look of a material. A click with a full-block
// block item applies that block as its material; the wrench gives the material back (sneaking: then picks the block up).
package com.simibubi.create.content.decoration.copycat;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public abstract class CopycatBlock extends Block implements IBE<CopycatBlockEntity>, IWrenchable {
    public CopycatBlock(Properties properties) { super(properties); }

    @Override public Class<CopycatBlockEntity> getBlockEntityClass() { return CopycatBlockEntity.class; }

    /** Copycat block entities are not ticked. */
    @Override public <S extends BlockEntity> BlockEntityTicker<S> getTicker(Level level, BlockState state, BlockEntityType<S> type) { return null; }

    public abstract boolean canConnectTexturesToward(BlockAndTintGetter reader, BlockPos fromPos, BlockPos toPos, BlockState state);

    @Override protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockState material = getAcceptedBlockState(level, pos, stack);
        CopycatBlockEntity be = getBlockEntity(level, pos);
        if (material == null || be == null || be.hasCustomMaterial()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        be.setMaterial(material);
        be.setConsumedItem(stack);
        if (!player.isCreative()) stack.shrink(1);
        return ItemInteractionResult.SUCCESS;
    }

    /** A block item's block, unless it is a copycat, has a block entity or is not a full block (an empty hand holds
     *  air, which the game's item for it is not a block item of). */
    public BlockState getAcceptedBlockState(Level level, BlockPos pos, ItemStack stack) {
        // No block tags are checked here, unlike Create, whose copycat allow and deny tags can
        // admit or refuse a block whatever its shape.
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem item) || item.getBlock() instanceof CopycatBlock || item.getBlock() instanceof EntityBlock) return null;
        BlockState applied = item.getBlock().defaultBlockState();
        return isShapeFullBlock(applied.getShape(level, pos)) ? applied : null;
    }

    /** Gives the material back to the player. */
    @Override public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        CopycatBlockEntity be = getBlockEntity(context.getLevel(), context.getClickedPos());
        Player player = context.getPlayer();
        if (be == null || player == null || !be.hasCustomMaterial()) return InteractionResult.PASS;
        if (!player.isCreative()) player.getInventory().placeItemBackInInventory(be.getConsumedItem());
        be.setMaterial(AllBlocks.COPYCAT_BASE.getDefaultState());
        be.setConsumedItem(ItemStack.EMPTY);
        return InteractionResult.SUCCESS;
    }

    @Override public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        onWrenched(state, context);
        return IWrenchable.super.onSneakWrenched(state, context);
    }

    public static BlockState getMaterial(BlockGetter level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof CopycatBlockEntity be ? be.getMaterial() : Blocks.AIR.defaultBlockState();
    }

    /** Colours a copycat as its material is coloured (no tint without a level: the stand-in has no grass colour map). */
    public static BlockColor wrappedColor() {
        return (state, level, pos, tintIndex) -> level == null || pos == null ? -1
                : Minecraft.getInstance().getBlockColors().getColor(getMaterial(level, pos), level, pos, tintIndex);
    }
}
