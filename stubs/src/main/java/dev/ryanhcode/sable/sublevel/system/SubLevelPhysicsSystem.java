// Stand-in for Sable's SubLevelPhysicsSystem (the host): a server level's physics objects and pipeline. The stand-in
// server calls tick after its block entities each tick: every object's pre-physics hook, then their poses are read.
package dev.ryanhcode.sable.sublevel.system;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.object.rope.RopePhysicsObject;

import net.minecraft.server.level.ServerLevel;

public class SubLevelPhysicsSystem {
    public static final double TIME_STEP = 1 / 20.0;
    private static final Map<ServerLevel, SubLevelPhysicsSystem> SYSTEMS = new WeakHashMap<>();
    private final ServerLevel level;
    private final PhysicsPipeline pipeline = new PhysicsPipeline();
    private final List<RopePhysicsObject> objects = new ArrayList<>();

    private SubLevelPhysicsSystem(ServerLevel level) { this.level = level; }

    public static SubLevelPhysicsSystem get(ServerLevel level) { return SYSTEMS.computeIfAbsent(level, SubLevelPhysicsSystem::new); }

    public ServerLevel getLevel() { return level; }
    public PhysicsPipeline getPipeline() { return pipeline; }

    public void addObject(RopePhysicsObject object) {
        objects.add(object);
        object.onAddition(this);
    }

    public void removeObject(RopePhysicsObject object) {
        if (objects.remove(object)) object.remove();
    }

    public static void tick(ServerLevel level) {
        SubLevelPhysicsSystem system = SYSTEMS.get(level);
        if (system == null) return;
        for (RopePhysicsObject object : List.copyOf(system.objects)) object.prePhysicsTick(system, level, TIME_STEP);
        for (RopePhysicsObject object : List.copyOf(system.objects)) object.updatePose();
        // The broad phase reads every object's bounds.
        for (RopePhysicsObject object : List.copyOf(system.objects)) object.getBoundingBox(new dev.ryanhcode.sable.companion.math.BoundingBox3d(0, 0, 0, 0, 0, 0));
    }
}
