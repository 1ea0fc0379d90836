/*
 * Optional features whose availability the compatibility layer tracks and that conditions can
 * test.
 */
package com.dortalin.createfirefightingadd.compatibility;

public enum Capability {
    SABLE_SPATIAL,
    ROPE_CONNECT,
    ROPE_CAPTURE,
    ROPE_MANAGE,
    COUPLING,
    FLUID_COUPLING,
    PHYSICAL_HOSE
}
