/*
 * Runs before the zipline client manager handles a use input, and can cancel it by returning an
 * empty interaction result. It cancels when the crosshair hits a block whose block entity is a
 * PhysicalHoseBlockEntity. It also cancels when the hovered rope strand has either end inside a
 * block holding such a block entity. With no client level or player it does nothing, and holding
 * shears in the main hand skips only the hovered-rope check.
 */
package com.dortalin.createfirefightingadd.mixin.client;

import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoseBlockEntity;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ZiplineClientManager;
import dev.simulated_team.simulated.util.click_interactions.InteractCallback;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.simulated_team.simulated.content.blocks.rope.strand.client.ZiplineClientManager", remap = false)
public abstract class PhysicalHoseInteractionMixin {
    @Inject(method = "onUse", at = @At("HEAD"), cancellable = true)
    private void physicalHose$use(
        final int button,
        final int action,
        final KeyMapping key,
        final CallbackInfoReturnable<InteractCallback.Result> cir
    ) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return;
        }

        // Aiming at a hose block suppresses the rope interaction.
        if (
            mc.hitResult instanceof BlockHitResult hit
                && hit.getType() == HitResult.Type.BLOCK
                && mc.level.getBlockEntity(hit.getBlockPos()) instanceof PhysicalHoseBlockEntity
        ) {
            cir.setReturnValue(InteractCallback.Result.empty());
            return;
        }

        // The rope check needs a hovered rope; shears in the main hand skip it and let the rope
        // interaction run, while the hose-block check above still applies.
        if (ZiplineClientManager.hoveringRope == null || mc.player.getMainHandItem().is(Items.SHEARS)) {
            return;
        }
        // A hovered rope with no strand known to the client rope manager gives null here and is
        // left to the normal interaction.
        final ClientRopeStrand strand = ClientLevelRopeManager.getOrCreate(mc.level)
            .getStrand(ZiplineClientManager.hoveringRope);
        if (
            strand != null
                && (
                    physicalHose$isHead(mc, strand.startAttachment)
                        || physicalHose$isHead(mc, strand.endAttachment)
                )
        ) {
            cir.setReturnValue(InteractCallback.Result.empty());
        }
    }

    @Unique
    private static boolean physicalHose$isHead(final Minecraft mc, final Vec3 attachment) {
        // BlockPos.containing floors each coordinate, so an attachment at (4.5, 64.2, -0.5) maps
        // to block (4, 64, -1).
        return attachment != null
            && mc.level.getBlockEntity(BlockPos.containing(attachment)) instanceof PhysicalHoseBlockEntity;
    }
}
