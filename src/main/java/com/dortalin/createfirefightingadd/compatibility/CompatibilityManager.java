/*
 * Decides, caches and publishes whether each optional capability can run. The first status lookup
 * for a capability resolves it in two stages: a version check through CompatibilityRules, then
 * reflective probes of the live APIs. The result is stored in a per-capability slot, and later
 * reads return that slot without locking. disable can overwrite an available slot at runtime and
 * bumps revision so observers notice. Probes recurse into available for prerequisites, so
 * SABLE_SPATIAL and ROPE_CONNECT are resolved before the capabilities built on them.
 */
package com.dortalin.createfirefightingadd.compatibility;

import com.dortalin.createfirefightingadd.content.blocks.physical_hose.PhysicalHoses;
import com.dortalin.createfirefightingadd.content.fluids.coupling.FluidCouplings;
import com.dortalin.createfirefightingadd.content.kinetics.coupling.StressCouplingCompatibility;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;
import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicReferenceArray;

import net.neoforged.fml.ModList;

/** 能力状态的唯一事实源。 */
public final class CompatibilityManager {
    /**
     * One slot per Capability, indexed by ordinal; null means not yet resolved. Going through the
     * atomic array lets unsynchronized status calls see a slot written under the class lock.
     */
    private static final AtomicReferenceArray<CapabilityStatus> STATUS = new AtomicReferenceArray<>(Capability.values().length);
    /**
     * Counts runtime disables; the increment only runs under the class lock, and volatile lets
     * readers see the new count.
     */
    private static volatile long revision;

    public static long revision() { return revision; }

    /** 能力是否因 API 初始化或运行期故障而被关闭。 */
    public static boolean failed(Capability capability) { var status = STATUS.get(capability.ordinal()); return status != null && status.state() == CapabilityStatus.State.API_UNAVAILABLE; }

    /** 运行期故障时关闭该能力；已不可用的能力保持原因不变；耦合后端关闭时一并关闭流体耦合。 */
    public synchronized static void disable(Capability capability, String reason) {
        // Only the first disable of an available capability records a reason; a MISSING or
        // UNSUPPORTED capability keeps its state. An unresolved null slot is overwritten directly
        // without resolving first.
        var old = STATUS.get(capability.ordinal()); if (old != null && !old.available()) return;
        STATUS.set(capability.ordinal(), new CapabilityStatus(CapabilityStatus.State.API_UNAVAILABLE, reason));
        revision++;
        LogUtils.getLogger().warn("[CFFA compatibility] {} disabled: {}. {}", capability, reason, ComponentPolicies.impact(capability));
        // The recursive call re-enters the same lock, which synchronized allows.
        if (capability == Capability.COUPLING) disable(Capability.FLUID_COUPLING, "Shared coupling backend unavailable");
    }

    /** 服务器权威可用位图；客户端只能在确认服务器同样可用后显示能力项。 */
    public static int mask() { int mask = 0; for (var value : Capability.values()) if (available(value)) mask |= 1 << value.ordinal(); return mask; }

    /** Returns the loaded mod version, or {@code null} when the dependency is absent. */
    public static String version(String modId) { return ModList.get().getModContainerById(modId).map(c -> c.getModInfo().getVersion().toString()).orElse(null); }

    /**
     * Version check only, with no API probe; version returns null for an absent mod, which the
     * rules report as MISSING.
     */
    public static CapabilityStatus versions(Capability capability) {
            return CompatibilityRules.evaluate(capability, CompatibilityManager::version);
    }

    /**
     * The first call for a capability may trigger resolution, including reflective probing.
     */
    public static boolean available(Capability capability) { return status(capability).available(); }
    public static CapabilityStatus status(Capability capability) {
            var cached = STATUS.get(capability.ordinal());
            // The fast path skips the lock once the slot is filled, so only the first lookup pays
            // for resolve.
            return cached != null ? cached : resolve(capability);
    }

    private synchronized static CapabilityStatus resolve(Capability capability) {
            // Rechecks under the lock so threads racing past the fast path resolve only once;
            // prerequisite lookups made from inside probe also arrive here.
            var cached = STATUS.get(capability.ordinal());
            if (cached != null) return cached;
            var status = versions(capability);
            // Probing only runs after versions pass, so reflection never targets a mod that is
            // absent or out of range.
            if (status.available()) {
                    try {
                            if (!probe(capability)) status = new CapabilityStatus(CapabilityStatus.State.API_UNAVAILABLE,
                                    "Required adapter/API probe failed; use a supported dependency set (details in DEBUG log)");
                    } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
                            // Any probe error becomes API_UNAVAILABLE with the exception text as
                            // its reason, the same state disable writes, so failed() reports true.
                            status = new CapabilityStatus(CapabilityStatus.State.API_UNAVAILABLE, error.toString());
                            LogUtils.getLogger().debug("[CFFA compatibility] {} probe failed", capability, error);
                    }
            }
            // Every outcome is cached, so a failed probe is not retried; only disable changes the
            // slot afterwards.
            STATUS.set(capability.ordinal(), status);
            return status;
    }

    /**
     * Returns false, or throws, when an API the capability needs is absent. Every capability other
     * than SABLE_SPATIAL first requires SABLE_SPATIAL to be available. COUPLING and FLUID_COUPLING
     * then delegate to their adapters; the rest check rope classes and members.
     */
    private static boolean probe(Capability capability) throws ReflectiveOperationException {
            if (capability == Capability.SABLE_SPATIAL) {
                    return SableStructureCompat.available();
            }
            // A missing or failed SABLE_SPATIAL fails every other capability without touching
            // their classes.
            if (!available(Capability.SABLE_SPATIAL)) {
                    return false;
            }
            if (capability == Capability.COUPLING) {
                    return StressCouplingCompatibility.enabled();
            }
            if (capability == Capability.FLUID_COUPLING) {
                    return available(Capability.COUPLING) && FluidCouplings.adapterAvailable();
            }
            var loader = CompatibilityManager.class.getClassLoader();
            var ropePkg = "dev.simulated_team.simulated.content.blocks.rope.";
            // Passing false loads classes without running their static initializers; getMethod
            // throws NoSuchMethodException if a member is gone, which resolve turns into
            // API_UNAVAILABLE.
            var strandHolder = Class.forName(ropePkg + "RopeStrandHolderBehavior", false, loader);
            strandHolder.getMethod("getAttachedStrand");
            strandHolder.getMethod("isAttached");
            Class.forName(ropePkg + "rope_connector.RopeConnectorBlockEntity", false, loader);
            var strand = Class.forName(ropePkg + "strand.server.ServerRopeStrand", false, loader);
            strand.getMethod("getUUID");
            Class.forName("dev.ryanhcode.sable.api.block.BlockSubLevelAssemblyListener", false, loader);
            Class.forName("dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape", false, loader);
            // ROPE_CONNECT stops after the shared checks; ROPE_CAPTURE, ROPE_MANAGE and
            // PHYSICAL_HOSE additionally need ROPE_CONNECT and the rope physics members below.
            if (capability != Capability.ROPE_CONNECT) {
                    if (!available(Capability.ROPE_CONNECT)) {
                            return false;
                    }
                    var ropeObject = Class.forName("dev.ryanhcode.sable.api.physics.object.rope.RopePhysicsObject", false, loader);
                    var physicsSystem = Class.forName("dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem", false, loader);
                    ropeObject.getMethod("onAddition", physicsSystem);
                    ropeObject.getDeclaredMethod("remove");
                    ropeObject.getDeclaredField("handle");
                    strand.getMethod("prePhysicsTick", physicsSystem, net.minecraft.server.level.ServerLevel.class, double.class);
                    Class.forName("dev.ryanhcode.sable.api.physics.object.rope.RopeHandle", false, loader);
            }
            if (capability == Capability.PHYSICAL_HOSE) {
                    return PhysicalHoses.adapterAvailable();
            }
            if (capability == Capability.ROPE_MANAGE) {
                    // ROPE_MANAGE also needs ROPE_CAPTURE, so resolving it may first resolve
                    // ROPE_CAPTURE through this same method.
                    if (!available(Capability.ROPE_CAPTURE)) {
                            return false;
                    }
                    strandHolder.getMethod("destroyRope", net.minecraft.server.level.ServerPlayer.class,
                                    net.minecraft.world.phys.Vec3.class, boolean.class);
            }
            return true;
    }

    public static void logSummary() {
        boolean coupling = available(Capability.COUPLING);
        // With 'sable' absent the label is NO_SABLE, and with 'sable' but no 'synaxis' it is
        // SABLE_WITHOUT_SYNAXIS. Otherwise coupling availability picks FULL_COUPLING or
        // PHYSICS_WITHOUT_COUPLING.
        String environment = version("sable") == null ? "NO_SABLE"
                : version("synaxis") == null ? "SABLE_WITHOUT_SYNAXIS" : coupling ? "FULL_COUPLING" : "PHYSICS_WITHOUT_COUPLING";
        var log = LogUtils.getLogger();
        log.info("[CFFA compatibility] Environment: {}. Base/Create features remain enabled.", environment);
        for (String id : new String[] {"sable", "aeronautics", "simulated", "synaxis", "sable_schematic_api", "ldlib2"}) log.info("[CFFA compatibility] {}={}", id, version(id) == null ? "not installed" : version(id));
        for (var capability : Capability.values()) {
            var status = status(capability); var impact = ComponentPolicies.impact(capability);
            // UNSUPPORTED and API_UNAVAILABLE log at warn; other states log at info, with the
            // impact text only when the capability is not available.
            if (status.state() == CapabilityStatus.State.UNSUPPORTED || status.state() == CapabilityStatus.State.API_UNAVAILABLE) log.warn("[CFFA compatibility] {}: {} ({}). {}", capability, status.state(), status.reason(), impact);
            else log.info("[CFFA compatibility] {}: {} ({}). {}", capability, status.state(), status.reason(), status.available() ? "Enabled" : impact);
        }
        if (!coupling) log.info("[CFFA compatibility] Existing disabled blocks retain data. Previously saved third-party constraints cannot be guaranteed removable without a compatible physics API; back up worlds before downgrading.");
    }

    private CompatibilityManager() {}
}
