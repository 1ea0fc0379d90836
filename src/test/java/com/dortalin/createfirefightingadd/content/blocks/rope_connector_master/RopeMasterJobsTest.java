/*
 * Drives the rope connector master in a running RopeWorld. It checks the claim on its endpoint,
 * its one-slot menu and item capability, redstone pulses that remove a rope and tie it again in
 * cached and free modes, the failure reasons in the goggle line, and a foreign rope kind plugged
 * in through ManagedRopeAdapter. Each test gets a fresh world in start and stops it in stop.
 * Pulses that must both act are spaced 100 ticks apart so the master's cooldown has passed.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.dortalin.createfirefightingadd.api.rope.ManagedRopeAdapter;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseConnectorMode;
import com.simibubi.create.AllSoundEvents;

import dev.simulated_team.simulated.content.blocks.rope.rope_winch.RopeWinchBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.index.SimBlocks;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rope connector master's jobs: claim and menu, pulses, and other mods' rope kinds. */
class RopeMasterJobsTest {
    @TempDir Path dir;
    /**
     * Rebuilt for every test, so no rope, block or inventory carries over between tests.
     */
    RopeWorld w;

    @BeforeEach void start() { w = new RopeWorld(dir); }
    @AfterEach void stop() { w.close(); }

    /**
     * RopeWorld.without works by reflection, hence the checked exception.
     */
    @Test void claimsItsEndpointAndKeepsOneMaterialSlot() throws ReflectiveOperationException {
        BlockPos endpoint = w.connector(0, 65, 0);
        RopeMasterBlockEntity master = w.master(endpoint, FireHoseConnectorMode.FREE);
        // One tick lets the new master claim its endpoint before the claim is read.
        w.tick(1);
        // The claim lives in the endpoint block entity's persistent data, and its Manager entry
        // holds the master's identity.
        var claim = w.level.getBlockEntity(endpoint).getPersistentData().getCompound(RopeMasterTransactions.CLAIM);
        assertEquals(master.identity(), claim.getUUID("Manager"));
        assertEquals(FireHoseConnectorMode.FREE, master.mode());
        // An empty hand opens the menu; its slot takes only rope, from the player or from automation.
        w.player.getInventory().setItem(5, RopeWorld.rope(3));
        w.use(ItemStack.EMPTY, master.getBlockPos(), Direction.UP);
        RopeMasterMenu menu = assertInstanceOf(RopeMasterMenu.class, w.player.containerMenu);
        assertInstanceOf(RopeMasterScreen.class, w.launcher.minecraft().screen);
        assertFalse(menu.slots.get(0).mayPlace(new ItemStack(Items.OAK_PLANKS)));
        // Menu index 28 + 5 addresses the hotbar slot filled above; the quick move sends all 3
        // into the master's single slot.
        menu.quickMoveStack(w.player, 28 + 5);
        assertEquals(3, master.inventory.getItem(0).getCount());
        var handler = Capabilities.ItemHandler.BLOCK.getCapability(w.level, master.getBlockPos(), master.getBlockState(), master, null);
        // Planks are refused, so insertItem hands the whole stack of 1 back.
        assertEquals(1, handler.insertItem(0, new ItemStack(Items.OAK_PLANKS), false).getCount());
        // Two more rope items fit, leaving 5 in the slot, which is the count the player gets back
        // below.
        assertTrue(handler.insertItem(0, RopeWorld.rope(2), false).isEmpty());
        w.player.closeContainer();
        // With Simulated gone the master is disabled, but its material can still be taken out.
        RopeWorld.without("simulated");
        try {
            w.use(ItemStack.EMPTY, master.getBlockPos(), Direction.UP);
            menu = assertInstanceOf(RopeMasterMenu.class, w.player.containerMenu);
            assertFalse(menu.slots.get(0).mayPlace(RopeWorld.rope(1)));
            // Slot 0 is the master's slot, so this moves all 5 items back to the player even
            // though the slot now refuses new rope.
            menu.quickMoveStack(w.player, 0);
            assertTrue(master.inventory.isEmpty());
            assertEquals(5, w.player.getInventory().countItem(SimBlocks.ROPE_COUPLING));
        } finally {
            RopeWorld.without();
        }
    }

    @Test void pulsesRemoveAndRetieTheRopeAndShowWhyTheyFail() {
        BlockPos a = w.connector(0, 65, 0), b = w.connector(4, 65, 0);
        assertTrue(w.tie(a, b));
        UUID first = w.ropes().getStrands().iterator().next().getUUID();
        // In cached mode the master remembers the far end of the rope it removes and ties back to
        // that partner later.
        RopeMasterBlockEntity master = w.master(a, FireHoseConnectorMode.CACHED);
        w.player.setPos(0, 65, 6);
        w.tick(1);
        // Particles sent so far are counted so the checks below see only what the pulse adds.
        int dust = w.level.sentParticles().size();
        w.pulse(master);
        assertNull(w.ropes().getStrand(first));
        // Removing the rope returns one rope item to the slot, and b is kept as the partner.
        assertEquals(1, master.inventory.getItem(0).getCount());
        assertEquals(b, master.cachedPartner());
        // The pulse adds at least 24 particles, ending with dust, and an outline keyed by
        // "rope_master:" plus the endpoint's packed position.
        assertTrue(w.level.sentParticles().size() >= dust + 24);
        assertInstanceOf(DustParticleOptions.class, w.level.sentParticles().getLast());
        assertTrue(Outliner.getInstance().getOutlines().containsKey("rope_master:" + a.asLong()));
        // After the 100-tick cooldown the next pulse ties a new rope to the remembered partner and spends the rope.
        w.tick(100);
        w.pulse(master);
        // The retie spends the single rope item and makes the new strand the master's managed
        // rope, with b as its END attachment.
        assertEquals(1, w.ropes().getStrands().size());
        var second = w.ropes().getStrands().iterator().next();
        assertEquals(b, second.getAttachment(RopeAttachmentPoint.END).blockAttachment());
        assertEquals(second.getUUID(), master.managedRope());
        assertTrue(master.inventory.isEmpty());
        // Removing and pulsing again with an empty slot fails for want of material.
        w.tick(100);
        // This pulse removes the rope and refills the slot, which is then emptied so the next
        // pulse has no material.
        w.pulse(master);
        master.inventory.removeAllItems();
        w.tick(100);
        // Sounds are counted first so only those from the failing pulse are searched for the deny
        // sound.
        int sounds = w.level.playedSounds().size();
        w.pulse(master);
        assertEquals("No rope in the master's slot", w.goggles(master));
        assertTrue(w.level.playedSounds().subList(sounds, w.level.playedSounds().size()).contains(AllSoundEvents.DENY.getMainEvent()));
        assertTrue(w.ropes().getStrands().isEmpty());
        // In free mode a master finds the nearest free connector itself.
        BlockPos c = w.connector(12, 65, 0), d = w.connector(15, 65, 0);
        RopeMasterBlockEntity free = w.master(c, FireHoseConnectorMode.FREE);
        // A new master starts with an empty slot, so it gets one rope item to spend.
        free.inventory.setItem(0, RopeWorld.rope(1));
        w.tick(1);
        w.pulse(free);
        var tied = w.ropes().getStrands().iterator().next();
        assertEquals(c, tied.getAttachment(RopeAttachmentPoint.START).blockAttachment());
        assertEquals(d, tied.getAttachment(RopeAttachmentPoint.END).blockAttachment());
        // Nothing in front: the reason is shown.
        RopeMasterBlockEntity lonely = w.master(new BlockPos(20, 65, 0), FireHoseConnectorMode.FREE);
        w.tick(1);
        w.pulse(lonely);
        assertEquals("No rope connector in front", w.goggles(lonely));
    }

    /** A rope kind of another mod: chains between winches, kept by the adapter itself. */
    static final class Chains implements ManagedRopeAdapter {
        /**
         * The static block below registers this instance when Chains is first initialised. That
         * happens in otherRopeKindsPlugInThroughAdapters, after adapters() has already been
         * called.
         */
        static final Chains INSTANCE = new Chains();
        /**
         * The adapter's own store of its links, keyed by link id; it is static through INSTANCE
         * and is shared across tests.
         */
        final Map<UUID, Link> links = new HashMap<>();

        static {
            RopeMasterCompatibility.register(INSTANCE);
        }

        @Override public ResourceLocation id() { return ResourceLocation.fromNamespaceAndPath("test", "chain"); }
        /**
         * Only sticks count as chain material.
         */
        @Override public boolean accepts(ItemStack material) { return material.is(Items.STICK); }
        @Override public boolean supports(BlockEntity owner) { return owner instanceof RopeWinchBlockEntity; }
        /**
         * A winch has room for a chain only while no link touches it, so each winch holds at most
         * one.
         */
        @Override public boolean hasCapacity(BlockEntity owner) { return connections(owner).isEmpty(); }
        @Override public double range() { return 16; }
        @Override public List<UUID> connections(BlockEntity owner) {
            // A non-null other(pos) is taken to mean the owner's position is one end of the link.
            return links.values().stream().filter(l -> l.other(owner.getBlockPos()) != null).map(Link::id).toList();
        }
        @Override public Link inspect(ServerLevel level, UUID id) { return links.get(id); }
        @Override public Link create(ServerLevel level, BlockEntity first, BlockEntity second, ItemStack material) {
            // The stored material is a one-item copy, so the caller's stack is not reduced here.
            Link link = new Link(UUID.randomUUID(), first.getBlockPos(), second.getBlockPos(), material.copyWithCount(1), Protection.NONE);
            links.put(link.id(), link);
            return link;
        }
        /**
         * Reports success only when the link was present.
         */
        @Override public boolean remove(ServerLevel level, Link link) { return links.remove(link.id()) != null; }
    }

    @Test void otherRopeKindsPlugInThroughAdapters() {
        // Called before Chains is touched, so the native adapters are set up first; the test
        // expects simulated:rope_coupling at the head of the list.
        RopeMasterCompatibility.adapters();
        Chains chains = Chains.INSTANCE;
        // Links from earlier runs would survive in the shared instance, so they are cleared.
        chains.links.clear();
        // Registering the same adapter a second time is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> RopeMasterCompatibility.register(chains));
        List<ManagedRopeAdapter> adapters = RopeMasterCompatibility.adapters();
        assertEquals(ResourceLocation.fromNamespaceAndPath("simulated", "rope_coupling"), adapters.getFirst().id());
        assertTrue(adapters.contains(chains));
        BlockPos x = new BlockPos(0, 65, 0), y = new BlockPos(5, 65, 0);
        w.place(x, SimBlocks.ROPE_WINCH.defaultBlockState());
        w.place(y, SimBlocks.ROPE_WINCH.defaultBlockState());
        // The chain is created through the adapter directly, so the master starts with a link
        // already present at its endpoint.
        UUID chain = chains.create(w.level, w.level.getBlockEntity(x), w.level.getBlockEntity(y), new ItemStack(Items.STICK)).id();
        RopeMasterBlockEntity master = w.master(x, FireHoseConnectorMode.CACHED);
        w.tick(1);
        // The first pulse removes the chain and returns its stick to the slot.
        w.pulse(master);
        assertFalse(chains.links.containsKey(chain));
        assertTrue(master.inventory.getItem(0).is(Items.STICK));
        // After the cooldown, the second pulse ties a new chain to the cached partner y.
        w.tick(100);
        w.pulse(master);
        assertEquals(1, chains.links.size());
        assertEquals(y, chains.links.values().iterator().next().second());
    }
}
