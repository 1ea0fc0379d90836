// Stand-in for NeoForge's ModContainer (the host): a loaded mod's id and its own event bus.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;

/**
 * getModInfo always throws here; NeoForge returns the mod's metadata.
 */
public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }
    /** The loaded mod's metadata; the stand-in ModList gives it for the optional mods. */
    public net.neoforged.neoforgespi.language.IModInfo getModInfo() { throw new UnsupportedOperationException("No mod info for " + modId); }
    private final java.util.List<net.neoforged.fml.config.ModConfig> configs = new java.util.ArrayList<>();
    public void registerConfig(net.neoforged.fml.config.ModConfig.Type type, net.neoforged.fml.config.IConfigSpec spec) {
        configs.add(new net.neoforged.fml.config.ModConfig(type, spec, modId));
    }
    /** Stand-in: the configs the mod registered, which the launcher loads (ModConfigEvent.Loading) once listeners are in. */
    public java.util.List<net.neoforged.fml.config.ModConfig> configs() { return configs; }
}
