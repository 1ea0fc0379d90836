// Stand-in for Minecraft's LevelResource (the host): a path inside the world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource LEVEL_DATA_FILE = new LevelResource("level.dat");
    public static final LevelResource LOCK_FILE = new LevelResource("session.lock");
    public static final LevelResource DATA = new LevelResource("data");

}
