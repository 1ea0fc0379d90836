/*
 * Makes the creative tabs rebuild their contents whenever the CompatibilitySnapshot revision
 * changes. At the start of tryRebuildTabContents, a new revision is recorded and the cached
 * display parameters are set to null. An unchanged revision returns early and leaves the cache in
 * place.
 */
package com.dortalin.createfirefightingadd.mixin.client;

import com.dortalin.createfirefightingadd.compatibility.CompatibilitySnapshot;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CreativeModeTabs.class)
public abstract class CompatibilityCreativeTabsMixin {
    @Shadow
    private static CreativeModeTab.ItemDisplayParameters CACHED_PARAMETERS;

    /**
     * Starts at -1 so the first call clears the cache, unless the snapshot revision is itself -1.
     */
    @Unique
    private static long firefighting$revision = -1;

    @Inject(method = "tryRebuildTabContents", at = @At("HEAD"))
    private static void firefighting$invalidate(
        final FeatureFlagSet flags,
        final boolean customItems,
        final HolderLookup.Provider registries,
        final CallbackInfoReturnable<Boolean> ci
    ) {
        final long revision = CompatibilitySnapshot.revision();
        if (firefighting$revision == revision) {
            return;
        }
        firefighting$revision = revision;
        CACHED_PARAMETERS = null;
    }
}
