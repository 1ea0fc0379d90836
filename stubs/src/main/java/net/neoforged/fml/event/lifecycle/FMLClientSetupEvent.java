// Stand-in for NeoForge's FMLClientSetupEvent (the host): client setup on the mod bus; queued work runs after it.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
