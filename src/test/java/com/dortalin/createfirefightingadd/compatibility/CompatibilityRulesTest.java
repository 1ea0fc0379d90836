/*
 * Checks the rules the compatibility jobs rest on: version evaluation per capability, the
 * manager's status cache, revisions and mask, component policies, and the client snapshot. Each
 * test starts and ends with Mods.set(), clearing cached statuses, and restore also resets the
 * snapshot so a received mask does not carry into the next test.
 */
package com.dortalin.createfirefightingadd.compatibility;

import static com.dortalin.createfirefightingadd.compatibility.Mods.stack;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The rules the compatibility jobs rest on. */
class CompatibilityRulesTest {
    final Launcher launcher = Launcher.boot(true);

    @BeforeEach void fresh() { Mods.set(); }

    @AfterEach void restore() {
        CompatibilitySnapshot.reset();
        Mods.set();
    }

    /**
     * Starts from versions that satisfy every rule and overlays the test's entries; an entry
     * mapped to null reads through all::get as a missing mod.
     */
    static CapabilityStatus evaluate(Capability capability, Map<String, String> versions) {
        Map<String, String> all = new java.util.HashMap<>(Map.of("sable", "2.0.0", "simulated", "1.3.0", "aeronautics", "1.3.0",
                "synaxis", "1.4.0", "sable_schematic_api", "0.4.1", "ldlib2", "2.2.17"));
        all.putAll(versions);
        return CompatibilityRules.evaluate(capability, all::get);
    }

    @Test void rulesNameTheFirstMissingOrTooOldModInMavenOrder() {
        assertEquals(CapabilityStatus.ready(), evaluate(Capability.COUPLING, Map.of()));
        // A HashMap because Map.of refuses null values, and null is how a missing mod is
        // expressed.
        var missing = new java.util.HashMap<String, String>();
        missing.put("simulated", null);
        assertEquals(new CapabilityStatus(CapabilityStatus.State.MISSING, "Missing simulated [1.2.1,)"), evaluate(Capability.ROPE_CONNECT, missing));
        assertEquals(new CapabilityStatus(CapabilityStatus.State.UNSUPPORTED, "simulated 1.2.5; supported [1.3.0,)"),
                evaluate(Capability.PHYSICAL_HOSE, Map.of("simulated", "1.2.5")));
        // Maven ordering: 1.10.0 is above 1.3.0, a pre-release is below its release.
        assertTrue(evaluate(Capability.PHYSICAL_HOSE, Map.of("simulated", "1.10.0")).available());
        // 2.0.0-beta sorts below 2.0.0, which makes ROPE_CAPTURE unsupported.
        assertEquals(CapabilityStatus.State.UNSUPPORTED, evaluate(Capability.ROPE_CAPTURE, Map.of("sable", "2.0.0-beta")).state());
        // One sable passes the spatial floor and fails the physics one; physics is named before any later mod.
        assertTrue(evaluate(Capability.ROPE_CONNECT, Map.of("sable", "1.5.0")).available());
        // Now simulated is missing and sable is 1.5.0; the reason names sable, so for COUPLING the
        // sable check comes first.
        missing.put("sable", "1.5.0");
        assertEquals("sable 1.5.0; supported [2.0.0,)", evaluate(Capability.COUPLING, missing).reason());
    }

    @Test void managerCachesEachStatusAndDisableKeepsTheFirstReason() {
        CapabilityStatus connect = CompatibilityManager.status(Capability.ROPE_CONNECT);
        long revision = CompatibilityManager.revision();
        assertTrue(CompatibilityManager.available(Capability.COUPLING));
        // Changing the property after the first lookups reveals the cache: ROPE_CONNECT was
        // resolved and keeps its status, PHYSICAL_HOSE was not and now resolves as missing.
        System.setProperty("standin.mod.simulated", "");
        assertSame(connect, CompatibilityManager.status(Capability.ROPE_CONNECT), "resolved once per run");
        assertEquals(CapabilityStatus.State.MISSING, CompatibilityManager.status(Capability.PHYSICAL_HOSE).state(), "not resolved before");
        assertEquals(revision, CompatibilityManager.revision(), "resolving changes no revision");
        // A missing capability keeps its state; disabling it changes nothing.
        CompatibilityManager.disable(Capability.PHYSICAL_HOSE, "late");
        assertFalse(CompatibilityManager.failed(Capability.PHYSICAL_HOSE));
        assertEquals(revision, CompatibilityManager.revision());
        // Fluid coupling alone leaves coupling on; disabling coupling then keeps fluid coupling's first reason.
        CompatibilityManager.disable(Capability.FLUID_COUPLING, "first");
        assertTrue(CompatibilityManager.available(Capability.COUPLING));
        CompatibilityManager.disable(Capability.COUPLING, "second");
        assertEquals("first", CompatibilityManager.status(Capability.FLUID_COUPLING).reason());
        assertTrue(CompatibilityManager.failed(Capability.COUPLING));
        // Each disable that took effect added one revision: FLUID_COUPLING and COUPLING make two.
        assertEquals(revision + 2, CompatibilityManager.revision());
        int mask = CompatibilityManager.mask();
        // One bit per capability ordinal; only ROPE_CONNECT and SABLE_SPATIAL remain set.
        assertEquals(1 << Capability.ROPE_CONNECT.ordinal() | 1 << Capability.SABLE_SPATIAL.ordinal(), mask);
    }

    @Test void policiesMapIdsAndHideSizedHoses() {
        assertEquals(Capability.PHYSICAL_HOSE, ComponentPolicies.requirement(CreateFireFightingAdd.path("physical_fire_hose_6")));
        assertEquals(Capability.ROPE_CAPTURE, ComponentPolicies.requirement(CreateFireFightingAdd.path("rope_latch")));
        // An id in another namespace has no requirement.
        assertNull(ComponentPolicies.requirement(ResourceLocation.fromNamespaceAndPath("minecraft", "rope_hook")));
        assertNull(ComponentPolicies.requirement(CreateFireFightingAdd.path("rocker")));
        // An empty stack counts as enabled and visible.
        assertTrue(ComponentPolicies.enabled(ItemStack.EMPTY) && ComponentPolicies.visible(ItemStack.EMPTY));
        // Sized hoses are enabled but never shown; the plain hose is shown.
        assertTrue(ComponentPolicies.enabled(stack("physical_fire_hose_4")));
        assertFalse(ComponentPolicies.visible(stack("physical_fire_hose_4")));
        assertTrue(ComponentPolicies.visible(stack("physical_fire_hose")));
        CompatibilityManager.disable(Capability.ROPE_MANAGE, "test");
        assertFalse(ComponentPolicies.enabled(stack("rope_connector_master")));
        assertFalse(ComponentPolicies.visible(stack("rope_connector_master")));
        assertTrue(ComponentPolicies.enabled(stack("rocker")) && ComponentPolicies.visible(stack("smart_rope_connector")));
    }

    @Test void snapshotShowsLocalStatusUntilAMaskArrivesThenBoth() {
        CompatibilitySnapshot.reset();
        assertTrue(CompatibilitySnapshot.visible(Capability.COUPLING));
        long revision = CompatibilitySnapshot.revision();
        // 127 sets bits 0 to 6; clearing COUPLING's bit leaves the others set.
        int allButCoupling = 127 & ~(1 << Capability.COUPLING.ordinal());
        CompatibilitySnapshot.receive(allButCoupling);
        assertFalse(CompatibilitySnapshot.visible(Capability.COUPLING));
        assertTrue(CompatibilitySnapshot.visible(Capability.ROPE_MANAGE));
        // Receiving the same mask again does not bump the revision, so it rises by one in total.
        CompatibilitySnapshot.receive(allButCoupling);
        assertEquals(revision + 1, CompatibilitySnapshot.revision(), "an unchanged mask is skipped");
        // The server's mask can't show what is off locally.
        CompatibilitySnapshot.receive(127);
        CompatibilityManager.disable(Capability.ROPE_MANAGE, "test");
        assertFalse(CompatibilitySnapshot.visible(Capability.ROPE_MANAGE));
        assertTrue(CompatibilitySnapshot.visible(Capability.COUPLING));
    }
}
