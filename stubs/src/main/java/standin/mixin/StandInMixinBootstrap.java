// Part of the stand-in host's launcher: it does NeoForge's mixin loading for the mod (service bootstrap).
package standin.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

/** Names the stand-in Mixin service to Mixin's service loader. Nothing needs doing before it starts. */
public final class StandInMixinBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return StandInMixinService.NAME;
    }

    @Override
    public String getServiceClassName() {
        return StandInMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
        // The agent has already set everything up by the time Mixin boots its services.
    }
}
