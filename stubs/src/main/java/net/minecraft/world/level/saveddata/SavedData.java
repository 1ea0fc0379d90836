// Stand-in for Minecraft's SavedData (the host): world data kept in its own NBT file, written on save when marked dirty.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() { setDirty(true); }
    public void setDirty(boolean value) { dirty = value; }

    /** Writes {data: ..., DataVersion} compressed, as Minecraft does, when dirty. */
    public void save(Path file, HolderLookup.Provider registries) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.put("data", save(new CompoundTag(), registries));
        // A fixed DataVersion, where Minecraft writes the running game's version.
        root.putInt("DataVersion", 3955);
        try {
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            // This throws and leaves the data dirty, where Minecraft logs a failed write.
            throw new UncheckedIOException(e);
        }
        dirty = false;
    }

    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {}
}
