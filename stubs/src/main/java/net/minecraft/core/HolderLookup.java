// Stand-in for Minecraft's HolderLookup (the host): the registry access handed to saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    /**
     * Provider has no lookup methods here, unlike Minecraft's.
     */
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
