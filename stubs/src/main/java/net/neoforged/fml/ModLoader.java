// Stand-in for NeoForge's ModLoader (the host): posts mod-bus events, fired while the game runs, to the mods' buses.
package net.neoforged.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class ModLoader {
    private static final List<IEventBus> BUSES = new CopyOnWriteArrayList<>();

    private ModLoader() {}

    /** Stand-in host: the launcher adds each constructed mod's bus. */
    public static void addModBus(IEventBus bus) { BUSES.add(bus); }

    public static <T extends Event & IModBusEvent> void postEvent(T event) {
        for (IEventBus bus : BUSES) bus.post(event);
    }
}
