// Stand-in for Create's WrenchItem (the host): using it on an IWrenchable block calls the block's onWrenched, or
// onSneakWrenched while sneaking.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class WrenchItem extends Item {
    public WrenchItem(Properties properties) { super(properties); }

    @Override public InteractionResult useOn(UseOnContext context) {
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        // Unlike Create, there is no check that the player may build, and no sneak pickup of
        // non-wrenchable blocks that Create allows.
        return state.getBlock() instanceof IWrenchable wrenchable ? (context.isSecondaryUseActive() ? wrenchable.onSneakWrenched(state, context) : wrenchable.onWrenched(state, context)) : super.useOn(context);
    }
}
