// Stand-in for NeoForge's ModList (the host): the optional mods loaded next to this one and their versions.
// By default sable, simulated, aeronautics, synaxis, sable_schematic_api, ldlib2 and jei are loaded at versions the mod
// supports. A system property standin.mod.<id> (read on every query) gives another version, or leaves the mod out when
// blank; it can also add another mod id.
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.neoforged.neoforgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Map<String, String> DEFAULTS = Map.of("sable", "2.0.0", "simulated", "1.3.0", "aeronautics", "1.3.0",
            "synaxis", "1.4.0", "sable_schematic_api", "0.4.1", "ldlib2", "2.2.17", "jei", "19.21.0");

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return version(modId) != null; }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        String version = version(modId);
        if (version == null) return Optional.empty();
        ArtifactVersion artifact = new DefaultArtifactVersion(version);
        IModInfo info = new IModInfo() {
            @Override public String getModId() { return modId; }
            @Override public ArtifactVersion getVersion() { return artifact; }
        };
        // A new container is built on every call, so two lookups never return the same object,
        // unlike NeoForge, which keeps one container for each loaded mod.
        return Optional.of(new ModContainer(modId, null) {
            @Override public IModInfo getModInfo() { return info; }
        });
    }

    private static String version(String modId) {
        String version = System.getProperty("standin.mod." + modId, DEFAULTS.get(modId));
        return version == null || version.isBlank() ? null : version.trim();
    }
}
