/*
 * Checks the parts under the jobs directly, without a server. It covers the CleanupRequest states
 * driven with explicit nanosecond times, the repacking and refusal rules of TransitionContainers
 * on region files built by TestWorlds, and ConnectionDataCleaner's discover-then-clean pass over a
 * hand-built tag tree. Times are passed in as arguments, so the expiry boundary can be hit
 * exactly.
 */
package com.dortalin.createfirefightingadd.transition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

class TransitionRulesTest {
    @TempDir Path dir;

    @Test
    void cleanupRequestMovesThroughItsStatesOnlyInOrder() {
        CleanupRequest late = new CleanupRequest(0);
        // Made at time 0, the request has not expired one nanosecond before the window ends.
        assertFalse(late.expire(CleanupRequest.WINDOW_NANOS - 1));
        // An exit that starts exactly at WINDOW_NANOS counts as too late and moves the request to
        // EXPIRED.
        late.exitStarted(CleanupRequest.WINDOW_NANOS);
        assertEquals(CleanupRequest.State.EXPIRED, late.state());
        // After expiry, closing storage still does not let the request be consumed.
        late.storageClosed();
        assertFalse(late.consume());

        CleanupRequest request = new CleanupRequest(0);
        // Closing storage before the exit starts leaves the request WAITING, so the order of the
        // two calls matters.
        request.storageClosed();
        assertEquals(CleanupRequest.State.WAITING, request.state());
        request.exitStarted(1);
        // Once the exit has started, even a time of two windows does not expire the request.
        assertFalse(request.expire(2 * CleanupRequest.WINDOW_NANOS), "a started exit no longer expires");
        request.storageClosed();
        // Storage closing after the exit allows exactly one consume; the second returns false.
        assertTrue(request.consume());
        assertFalse(request.consume());
    }

    /**
     * A coupling tag with a random partner and filler bytes from a Random seeded by filler, so the
     * noise is the same on every run.
     */
    private static CompoundTag chunk(int filler) {
        CompoundTag tag = TestWorlds.blockEntity("createfirefightingadd:fluid_coupling");
        tag.putUUID("CouplingPartner", UUID.randomUUID());
        // incompressible data so the first record spans several sectors
        tag.putByteArray("Noise", new java.util.Random(filler).ints(filler, 0, 256).collect(
                java.io.ByteArrayOutputStream::new, java.io.ByteArrayOutputStream::write, (a, b) -> {}).toByteArray());
        return tag;
    }

    @Test
    void regionIsRepackedAfterAChangeAndKeptWhenNothingChanged() throws IOException {
        Path file = dir.resolve("r.0.0.mca");
        // With 10 000 noise bytes, slot 0 spans three sectors and slot 1 follows in one, so the
        // file starts at six sectors.
        Files.write(file, TestWorlds.region(chunk(10_000), chunk(10)));
        byte[] raw = Files.readAllBytes(file);
        // If the callback changes nothing, the very same array comes back and nothing is
        // rewritten.
        assertSame(raw, TransitionContainers.region(raw, 4096, 8192, false, tag -> {}));

        byte[] cleaned = TransitionContainers.region(raw, 4096, 8192, false, tag -> tag.remove("Noise"));
        assertNotSame(raw, cleaned);
        ByteBuffer header = ByteBuffer.wrap(cleaned);
        // Repacking closes the gap: the first record moves from three sectors down to one at
        // sector 2, and the second starts at sector 3 instead of keeping its old offset.
        assertEquals(2 << 8 | 1, header.getInt(0), "the shrunk first record now takes one sector");
        assertEquals(3 << 8 | 1, header.getInt(4), "the second follows right after it");
        // Two header sectors plus two one-sector records make 4 × 4096 bytes in all.
        assertEquals(cleaned.length, 4 * 4096);
        List<CompoundTag> seen = new ArrayList<>();
        TransitionContainers.region(cleaned, 4096, 8192, false, seen::add);
        assertEquals(2, seen.size());
        // Only Noise was removed by the callback, so CouplingPartner must remain in both chunks.
        assertTrue(seen.stream().allMatch(tag -> tag.contains("CouplingPartner") && !tag.contains("Noise")));
    }

    @Test
    void overlappingRegionSpansAndUnknownFilesAreRefused() throws IOException {
        byte[] raw = TestWorlds.region(chunk(10), chunk(10));
        // Slot 1 is pointed at sector 2, where slot 0 already starts, so the two spans overlap and
        // the region is refused.
        ByteBuffer.wrap(raw).putInt(4, 2 << 8 | 1);
        assertThrows(IOException.class, () -> TransitionContainers.region(raw, 4096, 8192, false, tag -> {}));
        // A file whose kind transform does not recognise is refused with IOException instead of
        // being skipped.
        Path odd = Files.write(dir.resolve("notes.bin"), new byte[] {1});
        assertThrows(IOException.class, () -> TransitionContainers.transform(odd, tag -> {}));
    }

    @Test
    void cleanerUnlinksForeignTagsOnlyForRopesThisModOwned() {
        // Only owned is listed in the master's OwnedRopes; other appears only on the unrelated
        // winch.
        UUID owned = UUID.randomUUID(), other = UUID.randomUUID();
        CompoundTag master = TestWorlds.blockEntity("createfirefightingadd:rope_connector_master");
        ListTag ropes = new ListTag();
        CompoundTag entry = new CompoundTag();
        entry.putUUID("Id", owned);
        ropes.add(entry);
        master.put("OwnedRopes", ropes);
        master.putBoolean("Controller", true);
        CompoundTag linked = TestWorlds.blockEntity("simulated:rope_winch");
        linked.put("Strand", new CompoundTag());
        linked.getCompound("Strand").putString("uuid", owned.toString());
        CompoundTag unrelated = TestWorlds.blockEntity("simulated:rope_winch");
        unrelated.putUUID("HasRopeAttached", other);
        // The hose is found by its type key instead of id, and its partner and controller fields
        // are the link data to clear.
        CompoundTag hose = new CompoundTag();
        hose.putString("type", "createfirefightingadd:fire_hose");
        hose.putLong("partner", 7L);
        hose.putBoolean("controller", true);
        ListTag all = new ListTag();
        for (CompoundTag tag : List.of(master, linked, unrelated, hose)) all.add(tag);
        CompoundTag root = new CompoundTag();
        root.put("entities", all);
        // The copy lets the test prove later that the unrelated winch was not changed at all.
        CompoundTag untouched = unrelated.copy();

        ConnectionDataCleaner cleaner = new ConnectionDataCleaner();
        // discover runs over the whole root before clean is called on it.
        cleaner.discover(root);
        cleaner.clean(root);
        // The assertions read the original objects, which the list holds, so changes made through
        // root show here.
        assertFalse(master.contains("OwnedRopes"));
        assertFalse(master.getBoolean("Controller"));
        assertFalse(linked.contains("Strand"));
        assertEquals(untouched, unrelated);
        assertFalse(hose.contains("partner") || hose.getBoolean("controller"));
        // Three records were disconnected, the master, the linked winch and the hose; the
        // unrelated winch is not counted.
        assertEquals(3, cleaner.disconnectedRecords);
    }
}
