/*
 * Builds test worlds on disk in the game's own formats and reads single tags back through
 * TransitionContainers.transform, the same reader the transition uses. write lays out a world
 * folder with level.dat, one region file made by region, the hook and Synaxis data files and an
 * icon. The jobs test then checks the cleaned copy against the original by the block-entity
 * indices and values set here, so the order and contents chosen in write are part of what the
 * tests check. blockEntity and record build small tags that both write and the assertions use.
 */
package com.dortalin.createfirefightingadd.transition;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.DeflaterOutputStream;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import dev.simulated_team.simulated.index.SimBlocks;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;

/** Writes small worlds in Minecraft's real file formats, and reads them back through the mod's own reader. */
final class TestWorlds {
    /**
     * One id is put on both the hose and the rope connector so the two look linked; the jobs test
     * expects HasRopeAttached to be gone from both in the cleaned copy.
     */
    static final UUID ROPE = UUID.fromString("00000000-0000-0000-0000-0000000000aa");

    private TestWorlds() {}

    /** A region file holding one zlib-compressed chunk per given tag, in slots 0, 1, ... */
    static byte[] region(CompoundTag... chunks) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Two header sectors: the first 4096 bytes hold one location entry per slot, and the
        // second table is left all zero.
        ByteBuffer header = ByteBuffer.allocate(8192);
        // Chunk data starts right after the two header sectors, so the first record always begins
        // at sector 2.
        int sector = 2;
        for (int i = 0; i < chunks.length; i++) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the stream finishes the deflater; reading zipped before the try block ends
            // would give a truncated payload.
            try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(zipped))) { NbtIo.write(chunks[i], out); }
            byte[] payload = zipped.toByteArray();
            // Each record needs the payload plus a 4-byte length and a 1-byte compression type,
            // rounded up to whole 4096-byte sectors. For example, a payload of 4091 bytes fits one
            // sector, and one of 4092 bytes needs two.
            int sectors = (payload.length + 5 + 4095) / 4096;
            // A location entry keeps the start sector in its high 24 bits and the sector count in
            // its low 8 bits. A one-sector first chunk gives 2 << 8 | 1, the value the rules test
            // expects after repacking.
            header.putInt(i * 4, sector << 8 | sectors);
            // The length counts the type byte as well as the payload. Type 2 marks zlib data,
            // which is what DeflaterOutputStream writes by default. The buffer is sector-sized, so
            // the record is padded with zeros to its sector boundary.
            ByteBuffer record = ByteBuffer.allocate(sectors * 4096).putInt(payload.length + 1).put((byte) 2).put(payload);
            body.write(record.array());
            sector += sectors;
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(header.array());
        file.write(body.toByteArray());
        return file.toByteArray();
    }

    /** The first chunk of a region file, or the root of a .dat file, as the mod reads it. */
    static CompoundTag read(Path file) throws IOException {
        AtomicReference<CompoundTag> seen = new AtomicReference<>();
        // transform may call back once per tag, but only the first is kept, as a copy. If it never
        // calls back, read returns null.
        TransitionContainers.transform(file, tag -> { if (seen.get() == null) seen.set(tag.copy()); });
        return seen.get();
    }

    /**
     * A bare block-entity tag with only its id; callers add the fields a case needs.
     */
    static CompoundTag blockEntity(String id) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        return tag;
    }

    /** A world with this mod's hose linked to a foreign rope connector, a chest, a barrel holding a rope with a smart-connector
     *  selection (saved as the game saves stacks), the hook file, Synaxis records and an icon. */
    static Path write(Path world) throws IOException {
        Files.createDirectories(world.resolve("region"));
        Files.createDirectories(world.resolve("data"));
        // The level name is written as Test; the jobs test expects the cleaned copy's LevelName to
        // become its folder name.
        CompoundTag level = new CompoundTag();
        level.put("Data", new CompoundTag());
        level.getCompound("Data").putString("LevelName", "Test");
        NbtIo.writeCompressed(level, world.resolve("level.dat"));

        // PartnerPos and HasRopeAttached are link data that the copy must lose, while Width is
        // expected to survive unchanged as 8.
        CompoundTag hose = blockEntity("createfirefightingadd:physical_fire_hose");
        hose.putUUID("HasRopeAttached", ROPE);
        hose.putLong("PartnerPos", 42L);
        hose.putInt("Width", 8);
        // OwnStrand must go along with the link, while Color stays as red in the copy.
        CompoundTag connector = blockEntity("simulated:rope_connector");
        connector.putUUID("HasRopeAttached", ROPE);
        connector.putBoolean("OwnStrand", true);
        connector.putString("Color", "red");
        // The chest has no link data and must come out equal to the original. Entities are read
        // back by index: 0 hose, 1 connector, 2 chest, 3 barrel.
        CompoundTag chest = blockEntity("minecraft:chest");
        chest.putString("CustomName", "box");
        ListTag entities = new ListTag();
        entities.add(hose);
        entities.add(connector);
        entities.add(chest);
        // The stack is saved the way the game saves it, so the selection component appears under
        // its id inside the item's components compound, which is where the jobs test looks for it.
        ItemStack rope = new ItemStack(SimBlocks.ROPE_COUPLING);
        rope.set(CreateFireFightingAdd.SMART_ROPE_SELECTION.get(), new CompoundTag());
        CompoundTag barrel = blockEntity("minecraft:barrel");
        ListTag items = new ListTag();
        items.add(rope.save(HolderLookup.Provider.EMPTY));
        barrel.put("Items", items);
        entities.add(barrel);
        CompoundTag chunk = new CompoundTag();
        chunk.put("block_entities", entities);
        // The single chunk goes into slot 0 of region r.0.0, the slot read reads back.
        Files.write(world.resolve("region/r.0.0.mca"), region(chunk));

        // One random rope id under data.Ropes; the jobs test expects the copy's data compound to
        // be empty.
        CompoundTag hooks = new CompoundTag();
        ListTag ropes = new ListTag();
        ropes.add(StringTag.valueOf(UUID.randomUUID().toString()));
        hooks.put("data", new CompoundTag());
        hooks.getCompound("data").put("Ropes", ropes);
        NbtIo.writeCompressed(hooks, world.resolve("data/createfirefightingadd_rope_hook_attachments.dat"));

        // One record owned by this mod's coupling and one by another mod's winch. Only the winch
        // record is expected to remain in the copy.
        ListTag records = new ListTag();
        records.add(record("createfirefightingadd:fluid_coupling"));
        records.add(record("othermod:winch"));
        CompoundTag constraints = new CompoundTag();
        constraints.put("data", new CompoundTag());
        constraints.getCompound("data").put("records", records);
        NbtIo.writeCompressed(constraints, world.resolve("data/synaxis_constraints.dat"));

        // A few bytes that the jobs test compares byte for byte with the copy's icon.
        Files.write(world.resolve("icon.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        return world;
    }

    /**
     * The jobs test compares the surviving record with a fresh one from this method, so its shape
     * must match what write stores.
     */
    static CompoundTag record(String system) {
        CompoundTag owner = new CompoundTag();
        owner.putString("type", "synaxis:system");
        owner.putString("system", system);
        CompoundTag key = new CompoundTag();
        key.put("owner", owner);
        CompoundTag record = new CompoundTag();
        record.put("key", key);
        return record;
    }
}
