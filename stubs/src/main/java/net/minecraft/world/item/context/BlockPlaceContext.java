// Stand-in for Minecraft's BlockPlaceContext (the host): where and how a block item places its block.
package net.minecraft.world.item.context;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) { this(player.level(), player, hand, stack, hit); }
    public BlockPlaceContext(UseOnContext context) { this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult()); }
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        relativePos = hit.getBlockPos().relative(hit.getDirection());
        replaceClicked = level.getBlockState(hit.getBlockPos()).canBeReplaced(this);
    }

    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }
    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this); }
    public Direction getNearestLookingDirection() { return getNearestLookingDirections()[0]; }
    public Direction[] getNearestLookingDirections() {
        // A null player gives Direction.values() in this stub, while the game's version passes the
        // player straight to Direction.orderedByNearest.
        if (getPlayer() == null) return Direction.values();
        Direction[] order = Direction.orderedByNearest(getPlayer());
        if (replaceClicked) return order;
        Direction face = getClickedFace();
        return java.util.stream.Stream.concat(java.util.stream.Stream.of(face.getOpposite()), Arrays.stream(order).filter(d -> d != face.getOpposite())).toArray(Direction[]::new);
    }
}
