// Part of the stand-in host's launcher: it does NeoForge's mixin loading for the mod (the side agent).
package standin.mixin;

import java.util.Collection;

import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;

/**
 * The platform agent Mixin asks which side runs. {@link org.spongepowered.asm.service.MixinServiceAbstract#getSideName()}
 * is final and takes the side from the service's agents, so the stand-in service names this one.
 */
public final class StandInPlatformAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    /** Mixin creates agents through their no-argument constructor. */
    public StandInPlatformAgent() {
    }

    /** The side the stand-in host runs as: "CLIENT" when {@code standin.client} is "true", else "SERVER". */
    static String side() {
        // Here the side comes only from this property, and any value other than exactly "true",
        // including "TRUE" or no value at all, gives SERVER; under ModLauncher the launch itself
        // decides the side.
        return "true".equals(System.getProperty("standin.client")) ? "CLIENT" : "SERVER";
    }

    @Override
    public void init() {
    }

    @Override
    public String getSideName() {
        return side();
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return null;
    }
}
