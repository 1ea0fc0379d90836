// Stand-in for NeoForge's IConfigSpec (the host): the definition of a mod's config file.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
