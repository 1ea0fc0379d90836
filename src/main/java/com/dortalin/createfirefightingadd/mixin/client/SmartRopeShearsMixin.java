/*
 * Cancels the zipline client manager's use handling before it runs whenever SmartRopeCompatibility
 * reports that a selection is in progress, returning an empty interaction result instead.
 */
package com.dortalin.createfirefightingadd.mixin.client;

import com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector.SmartRopeCompatibility;

import dev.simulated_team.simulated.util.click_interactions.InteractCallback;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev.simulated_team.simulated.content.blocks.rope.strand.client.ZiplineClientManager", remap = false)
public abstract class SmartRopeShearsMixin {
    @Inject(method = "onUse", at = @At("HEAD"), cancellable = true)
    private void smartRope$select(
        final int button,
        final int action,
        final KeyMapping key,
        final CallbackInfoReturnable<InteractCallback.Result> cir
    ) {
        // Button, action and key are not checked, so while selecting, every use input reaching
        // onUse is cancelled, not only one mouse button.
        if (SmartRopeCompatibility.selecting()) {
            cir.setReturnValue(InteractCallback.Result.empty());
        }
    }
}
