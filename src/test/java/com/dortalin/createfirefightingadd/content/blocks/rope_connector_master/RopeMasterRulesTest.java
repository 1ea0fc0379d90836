/*
 * Tests the rules under the master's jobs. It covers RopeMasterTransactions' capture and execute,
 * with their 100-tick expiry, the cooldown on both ends, idle mode and refusals. It also covers
 * NativeRopeAdapter, which records each rope's material in the first endpoint's persistent data
 * and removes only ropes whose record still matches. Requests are captured and executed by hand
 * here instead of through redstone pulses, so tick counts can be set exactly.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.UUID;

import com.dortalin.createfirefightingadd.api.rope.ManagedRopeAdapter.Link;
import com.dortalin.createfirefightingadd.api.rope.ManagedRopeAdapter.Protection;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseConnectorMode;

import dev.simulated_team.simulated.index.SimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the master's jobs rest on: its transactions and the native rope adapter. */
class RopeMasterRulesTest {
    /**
     * The persistent-data key under which the adapter keeps one saved item per rope id.
     */
    static final String MATERIALS = "createfirefightingadd:managed_rope_materials";
    @TempDir Path dir;
    RopeWorld w;

    @BeforeEach void start() { w = new RopeWorld(dir); }
    @AfterEach void stop() { w.close(); }

    /**
     * The id of the first strand the manager holds; the tests call it when one rope exists.
     */
    UUID only() { return w.ropes().getStrands().iterator().next().getUUID(); }

    @Test void transactionsRunOnlyWhileCurrentAndOnlyOnFreeRopes() {
        BlockPos a = w.connector(0, 65, 0), b = w.connector(4, 65, 0);
        w.tie(a, b);
        UUID rope = only();
        RopeMasterBlockEntity master = w.master(a, FireHoseConnectorMode.IDLE);
        w.tick(1);
        // A request left waiting past its 100 ticks is dropped.
        RopeMasterTransactions.Request request = RopeMasterTransactions.capture(master);
        assertEquals(rope, request.rope());
        // 101 ticks is one past the 100-tick lifetime, so the later execute finds the request
        // stale and leaves the rope.
        w.tick(101);
        RopeMasterTransactions.execute(master, request);
        assertNotNull(w.ropes().getStrand(rope));
        // A current one removes the rope; both ends then cool down and take no request for 100 ticks.
        RopeMasterTransactions.execute(master, RopeMasterTransactions.capture(master));
        assertNull(w.ropes().getStrand(rope));
        // During the cooldown, capture returns null.
        assertNull(RopeMasterTransactions.capture(master));
        w.tick(100);
        // In idle mode a pulse with nothing to remove ties nothing, even with rope in the slot.
        request = RopeMasterTransactions.capture(master);
        // With no rope left, the request names none.
        assertNull(request.rope());
        RopeMasterTransactions.execute(master, request);
        assertTrue(w.ropes().getStrands().isEmpty());
        // The item returned by the removal stays in the slot, because idle mode never spends it.
        assertEquals(1, master.inventory.getItem(0).getCount());
        // A master aimed at a master, or at a rope on a winch, refuses with its reason.
        RopeMasterBlockEntity facing = w.master(master.getBlockPos(), FireHoseConnectorMode.IDLE);
        w.tick(1);
        assertNull(RopeMasterTransactions.capture(facing));
        assertEquals("This rope cannot be managed", w.goggles(facing));
        // A winch at x 10 tied to a connector at x 14, with the master watching the connector end.
        BlockPos winch = new BlockPos(10, 65, 0), c = w.connector(14, 65, 0);
        w.place(winch, SimBlocks.ROPE_WINCH.defaultBlockState());
        w.tie(winch, c);
        RopeMasterBlockEntity atWinch = w.master(c, FireHoseConnectorMode.IDLE);
        w.tick(1);
        RopeMasterTransactions.execute(atWinch, RopeMasterTransactions.capture(atWinch));
        assertEquals("Ropes on a winch are not removed", w.goggles(atWinch));
        assertEquals(1, w.ropes().getStrands().size());
    }

    @Test void nativeAdapterRecordsEachRopesMaterialAndRemovesOnlySupportedRopes() {
        // The first registered adapter is the native one, so the cast matches the list order that
        // the jobs test checks.
        NativeRopeAdapter ropes = (NativeRopeAdapter) RopeMasterCompatibility.adapters().getFirst();
        BlockEntity a = w.level.getBlockEntity(w.connector(0, 65, 0)), b = w.level.getBlockEntity(w.connector(3, 65, 0));
        BlockEntity c = w.level.getBlockEntity(w.connector(6, 65, 0));
        // Sticks are not rope material, so no link is made.
        assertNull(ropes.create(w.level, a, b, new ItemStack(Items.STICK)));
        CompoundTag dye = new CompoundTag();
        dye.putString("Colour", "red");
        ItemStack material = RopeWorld.rope(5);
        // Custom data is added so the record can be checked to keep components as well as the
        // item.
        material.set(DataComponents.CUSTOM_DATA, CustomData.of(dye));
        Link link = ropes.create(w.level, a, b, material);
        assertEquals(a.getBlockPos(), link.first());
        // Connector a already holds the first rope.
        assertNull(ropes.create(w.level, a, c, RopeWorld.rope(1)), "a plain connector holds one rope");
        Link seen = ropes.inspect(w.level, link.id());
        assertEquals(Protection.NONE, seen.protection());
        // The record keeps the item and its components but a count of 1, although 5 were offered.
        assertTrue(ItemStack.isSameItemSameComponents(material, seen.material()));
        assertEquals(1, seen.material().getCount());
        // A record naming another item marks the rope unsupported, and it is not removed.
        CompoundTag records = a.getPersistentData().getCompound(MATERIALS);
        CompoundTag recorded = records.getCompound(link.id().toString());
        records.put(link.id().toString(), new ItemStack(Items.STICK).save(w.level.registryAccess()));
        assertEquals(Protection.UNSUPPORTED, ropes.inspect(w.level, link.id()).protection());
        assertFalse(ropes.remove(w.level, link));
        // Putting the saved record back allows removal, which also deletes the record.
        records.put(link.id().toString(), recorded);
        assertTrue(ropes.remove(w.level, link));
        assertNull(w.ropes().getStrand(link.id()));
        assertFalse(a.getPersistentData().getCompound(MATERIALS).contains(link.id().toString()));
    }
}
