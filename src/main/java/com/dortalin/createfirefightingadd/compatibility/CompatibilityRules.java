/*
 * Maps each capability to the mod versions it needs and checks installed versions against them.
 * evaluate walks the capability's requirement list in order and asks a caller-supplied lookup for
 * each mod's version. It reports the first absent mod as MISSING and the first out-of-range
 * version as UNSUPPORTED.
 */
package com.dortalin.createfirefightingadd.compatibility;

import java.util.List;
import java.util.function.Function;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class CompatibilityRules {
    /**
     * A half-open version range: minimum is inclusive, upperExclusive is exclusive, and a null
     * upper means no ceiling.
     */
    public record Requirement(String mod, String minimum, String upperExclusive) {
        /**
         * Minimum '1.2.2' with no upper renders as '[1.2.2,)'.
         */
        public String range() { return "[" + minimum + "," + (upperExclusive == null ? "" : upperExclusive) + ")"; }
        public boolean accepts(String version) {
                // Uses Maven version ordering, so '1.10.0' ranks above '1.9.0'. With minimum
                // '1.2.2' and no upper, '1.2.2' passes and '1.2.1' fails.
                var actual = new DefaultArtifactVersion(version);
                return actual.compareTo(new DefaultArtifactVersion(minimum)) >= 0
                                && (upperExclusive == null || actual.compareTo(new DefaultArtifactVersion(upperExclusive)) < 0);
        }
    }

    private static final Requirement SPATIAL = new Requirement("sable", "1.2.2", null);
    private static final Requirement PHYSICS = new Requirement("sable", "2.0.0", null);
    private static final Requirement ROPE = new Requirement("simulated", "1.2.1", null);

    /**
     * Order matters because evaluate reports the first failing entry. The 'sable' requirement
     * comes first in every list. Without a default, adding a Capability value without a case fails
     * to compile.
     */
    public static List<Requirement> requirements(Capability capability) {
            return switch (capability) {
                    case SABLE_SPATIAL -> List.of(SPATIAL);
                    case ROPE_CONNECT -> List.of(SPATIAL, ROPE);
                    case ROPE_CAPTURE, ROPE_MANAGE -> List.of(PHYSICS, ROPE);
                    case COUPLING, FLUID_COUPLING -> List.of(PHYSICS, new Requirement("aeronautics", "1.3.0", null),
                                    new Requirement("simulated", "1.3.0", null), new Requirement("synaxis", "1.4.0", null),
                                    new Requirement("sable_schematic_api", "0.4.1", null), new Requirement("ldlib2", "2.2.17", null));
                    case PHYSICAL_HOSE -> List.of(PHYSICS, new Requirement("simulated", "1.3.0", null));
            };
    }

    /** Returns the first missing or out-of-range requirement, or ready when every requirement is met. */
    public static CapabilityStatus evaluate(Capability capability, Function<String, String> versions) {
            for (var requirement : requirements(capability)) {
                    var actual = versions.apply(requirement.mod());
                    // A null version means the mod is not installed, which is reported before any
                    // range check.
                    if (actual == null) {
                            return new CapabilityStatus(CapabilityStatus.State.MISSING, "Missing " + requirement.mod() + " " + requirement.range());
                    }
                    if (!requirement.accepts(actual)) {
                            return new CapabilityStatus(CapabilityStatus.State.UNSUPPORTED,
                                            requirement.mod() + " " + actual + "; supported " + requirement.range());
                    }
            }
            return CapabilityStatus.ready();
    }

    private CompatibilityRules() {}
}
