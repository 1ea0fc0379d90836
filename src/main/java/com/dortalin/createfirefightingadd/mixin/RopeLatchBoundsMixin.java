/*
 * Reports each rope physics object's bounding box to RopeLatchIndex whenever the box is computed,
 * keyed by the server level captured when the rope joined the physics system. That level is
 * captured only if RopeLatchCompatibility reports availability, so without it the bounds and
 * removal hooks do nothing. On removal the rope is forgotten from the index and the level is
 * cleared.
 */
package com.dortalin.createfirefightingadd.mixin;

import com.dortalin.createfirefightingadd.content.blocks.rope_latch.RopeLatchCompatibility;
import com.dortalin.createfirefightingadd.content.blocks.rope_latch.RopeLatchIndex;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "dev.ryanhcode.sable.api.physics.object.rope.RopePhysicsObject", remap = false)
public abstract class RopeLatchBoundsMixin {
    /**
     * Stays null until onAddition runs with the feature available; a non-null value also marks
     * that this rope has been reported to the index.
     */
    @Unique
    private ServerLevel firefighting$ropeLevel;

    @Inject(method = "onAddition", at = @At("RETURN"))
    private void firefighting$added(final SubLevelPhysicsSystem system, final CallbackInfo ci) {
        if (RopeLatchCompatibility.available()) {
            this.firefighting$ropeLevel = system.getLevel();
        }
    }

    @Inject(method = "getBoundingBox", at = @At("RETURN"))
    private void firefighting$bounds(final BoundingBox3d bounds, final CallbackInfo ci) {
        if (this.firefighting$ropeLevel != null) {
            RopeLatchIndex.observe(this.firefighting$ropeLevel, this, bounds);
        }
    }

    @Inject(method = "remove", at = @At("HEAD"))
    private void firefighting$removed(final CallbackInfo ci) {
        if (this.firefighting$ropeLevel != null) {
            RopeLatchIndex.forget(this.firefighting$ropeLevel, this);
            // Clearing the level keeps any later bounds call on this object from adding it back to
            // the index.
            this.firefighting$ropeLevel = null;
        }
    }
}
