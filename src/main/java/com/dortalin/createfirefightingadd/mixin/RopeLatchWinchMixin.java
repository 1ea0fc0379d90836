/*
 * Changes the speed a rope winch reads from getMovementSpeed while it updates a strand's
 * extension, but only when that strand's handle is a PinnedRopeHandle. The pin limits the desired
 * speed using a length of extension plus point count minus two. Strands with other handles keep
 * the speed unchanged.
 */
package com.dortalin.createfirefightingadd.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;
import com.dortalin.createfirefightingadd.content.blocks.rope_latch.PinnedRopeHandle;

import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "dev.simulated_team.simulated.content.blocks.rope.rope_winch.RopeWinchBlockEntity", remap = false)
public abstract class RopeLatchWinchMixin {
    @ModifyExpressionValue(
        method = "updateRopeStrandExtension",
        at = @At(value = "INVOKE", target = "Ldev/simulated_team/simulated/content/blocks/rope/rope_winch/RopeWinchBlockEntity;getMovementSpeed()F")
    )
    private float firefighting$limitRetraction(
        final float desired,
        @Local(argsOnly = true) final ServerRopeStrand strand
    ) {
        // For example, an extension of 3.5 with 6 points passes a length of 3.5 + 6 - 2.0 = 7.5 to
        // limitWinchSpeed.
        return ((RopeLatchPhysicsAccess) strand).firefighting$getHandle() instanceof PinnedRopeHandle pin
            ? pin.limitWinchSpeed(desired, strand.getExtension() + strand.getPoints().size() - 2.0)
            : desired;
    }
}
