/*
 * After each server rope strand's pre-physics tick, this advances the strand's handle one step,
 * passing the level's game time, when that handle is a SlidingRopeHandle. If that step throws a
 * runtime exception, the handle is marked failed and the rope is released. If releasing also
 * throws, that error is attached as suppressed, and a still-active rope is removed from the
 * physics system outright. Either way a warning naming the rope's UUID is logged, and the full
 * exception is logged only at debug level.
 */
package com.dortalin.createfirefightingadd.mixin;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.blocks.rope_latch.SlidingRopeHandle;

import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand", remap = false)
public abstract class RopeLatchSlideMixin {
    @Inject(method = "prePhysicsTick", at = @At("RETURN"))
    private void firefighting$slide(
        final SubLevelPhysicsSystem system,
        final ServerLevel level,
        final double timeStep,
        final CallbackInfo ci
    ) {
        final RopeHandle active = ((RopeLatchPhysicsAccess) this).firefighting$getHandle();
        if (active instanceof SlidingRopeHandle slide) {
            try {
                slide.physicsStep(level.getGameTime());
            } catch (final RuntimeException exception) {
                // The handle is marked failed before release is attempted, so the failure is
                // recorded even if release throws.
                slide.markFailed();
                final ServerRopeStrand rope = (ServerRopeStrand) (Object) this;
                try {
                    slide.release(level, rope);
                } catch (final RuntimeException restoreFailure) {
                    exception.addSuppressed(restoreFailure);
                    if (rope.isActive()) {
                        system.removeObject(rope);
                    }
                }
                CreateFireFightingAdd.LOGGER.warn(
                    "Sliding rope latch released rope {} after a physics update failure.",
                    rope.getUUID()
                );
                CreateFireFightingAdd.LOGGER.debug("Sliding rope latch physics update failure", exception);
            }
        }
    }
}
