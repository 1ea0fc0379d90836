// Stand-in for NeoForge's FMLCommonSetupEvent (the host): common setup on the mod bus; queued work runs after it.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
