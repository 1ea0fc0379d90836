/*
 * Holds a fixed, unmodifiable table of model parts for the hose drogue. Each entry names a model
 * and gives its offset, the pivot it turns about, a rotation axis letter and an angle. Entries 0
 * to 15 use axis y with angle 0 around pivot (-3, 8, 8). Entries 16 to 21 turn about z by -22.5 or
 * 22.5 around pivots at x 8, z 13.5. Entries 22 to 27 turn about y by 22.5 or -22.5 around pivots
 * at x 8, y 13.5.
 */
package com.dortalin.createfirefightingadd.content.fluids.coupling;

import java.util.List;

/**
 * Model boxes of the hose drogue: offset, pivot, rotation axis and angle per part.
 */
public final class HoseDrogueParts {
    /**
     * dx, dy, dz are the part's offset and px, py, pz its pivot; axis holds the rotation axis as a
     * letter ('y' or 'z' in the table) and angle the turn about it.
     */
    public record Part(String model, double dx, double dy, double dz, double px, double py, double pz, char axis,
                       float angle) {
    }

    /**
     * List.of makes the list unmodifiable, and each entry's position equals the number in its
     * model name, so index i holds "hose_drogue_part_i".
     */
    public static final List<Part> PARTS = List.of(
            new Part("hose_drogue_part_0", 0, -4, -4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_1", 0, -4, 4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_2", 0, 4, 4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_3", 0, 4, -4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_4", 0, 0, 4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_5", 0, -4, 4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_6", 0, 4, 4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_7", 0, 4, -4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_8", 0, 0, -4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_9", 0, -4, -4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_10", 0, 4, -4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_11", 0, 4, 0, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_12", 0, 4, 4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_13", 0, -4, -4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_14", 0, -4, 0, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_15", 0, -4, 4, -3, 8, 8, 'y', 0),
            new Part("hose_drogue_part_16", 0, 0, 4, 8, 10, 13.5, 'z', -22.5f),
            new Part("hose_drogue_part_17", 0, 0, 0, 8, 10, 13.5, 'z', -22.5f),
            new Part("hose_drogue_part_18", 0, 0, -4, 8, 10, 13.5, 'z', -22.5f),
            new Part("hose_drogue_part_19", 0, 0, -4, 8, 6, 13.5, 'z', 22.5f),
            new Part("hose_drogue_part_20", 0, 0, 0, 8, 6, 13.5, 'z', 22.5f),
            new Part("hose_drogue_part_21", 0, 0, 4, 8, 6, 13.5, 'z', 22.5f),
            new Part("hose_drogue_part_22", 0, 4, 0, 8, 13.5, 10, 'y', 22.5f),
            new Part("hose_drogue_part_23", 0, 0, 0, 8, 13.5, 10, 'y', 22.5f),
            new Part("hose_drogue_part_24", 0, -4, 0, 8, 13.5, 10, 'y', 22.5f),
            new Part("hose_drogue_part_25", 0, 4, 0, 8, 13.5, 6, 'y', -22.5f),
            new Part("hose_drogue_part_26", 0, 0, 0, 8, 13.5, 6, 'y', -22.5f),
            new Part("hose_drogue_part_27", 0, -4, 0, 8, 13.5, 6, 'y', -22.5f)
    );

    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private HoseDrogueParts() {
    }
}
