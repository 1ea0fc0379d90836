/*
 * Converts coupling and fire-hose geometry between a moving Sable body and the world on the
 * client, using the pose each body is drawn at. Each public method checks the SABLE_SPATIAL
 * capability first and otherwise returns its input unchanged, with identity orientations; only
 * after that check does it touch the nested Render class, whose Sable types the JVM then loads on
 * first use.
 */
package com.dortalin.createfirefightingadd.integration.sable;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;
import org.joml.Quaterniond;
import org.joml.Vector3d;

import java.util.UUID;

/** Client-side Sable helpers: these follow the poses the bodies are drawn at. */
public final class SableStructureClientCompat {
    private SableStructureClientCompat() {}

    /** Partner point and normal in the owner's local frame, with both body orientations (fresh objects). */
    public record FireHoseTarget(Vector3d partnerCenter, Vector3d partnerNormal,
                                 Quaterniond ownerOrientation, Quaterniond partnerOrientation) {}

    /** True for the world (null) or a body the client has loaded. */
    public static boolean renderTargetAvailable(@Nullable UUID body) {
        // && binds before ||, so a null body is always available and a non-null body needs both
        // Sable and a loaded sub-level.
        return body == null || SableStructureCompat.spatial() && Render.loaded(body);
    }

    /** Partner pose to world, then the inverse owner pose. */
    public static FireHoseTarget transformFireHoseTarget(BlockEntity owner, @Nullable UUID partnerBody,
                                                         Vector3d partnerCenter, Vector3d partnerNormal) {
        if (!SableStructureCompat.spatial())
            return new FireHoseTarget(new Vector3d(partnerCenter), new Vector3d(partnerNormal), new Quaterniond(), new Quaterniond());
        return Render.fireHoseTarget(owner, partnerBody, partnerCenter, partnerNormal);
    }

    public static Vec3 renderPositionToWorld(BlockEntity be, Vec3 p) {
        return SableStructureCompat.spatial() ? Render.position(be, p) : p;
    }

    public static Vec3 renderNormalToWorld(BlockEntity be, Vec3 dir) {
        return SableStructureCompat.spatial() ? Render.normal(be, dir) : dir;
    }

    /** Holds every Sable type; loaded only once Sable is found. */
    private static final class Render {
        static @Nullable Pose3d pose(@Nullable SubLevel subLevel) {
            if (subLevel == null) return null;
            // Client sub-levels use their render pose, the one they are drawn at; any other
            // sub-level falls back to its logical pose.
            return subLevel instanceof ClientSubLevel client ? client.renderPose() : subLevel.logicalPose();
        }

        static boolean loaded(UUID body) {
            SubLevelContainer container = SubLevelContainer.getContainer(Minecraft.getInstance().level);
            // False when the client level has no sub-level container or the body id is not in it.
            return container != null && container.getSubLevel(body) != null;
        }

        static FireHoseTarget fireHoseTarget(BlockEntity owner, @Nullable UUID partnerBody, Vector3d partnerCenter, Vector3d partnerNormal) {
            Level level = owner.getLevel();
            // A null partner body means the partner is in the world, so there is no container
            // lookup and no partner transform.
            SubLevelContainer container = partnerBody == null ? null : SubLevelContainer.getContainer(level);
            Pose3d partner = pose(container == null ? null : container.getSubLevel(partnerBody));
            Pose3d own = pose(Sable.HELPER.getContaining(owner));
            Vector3d center = new Vector3d(partnerCenter);
            Vector3d normal = new Vector3d(partnerNormal);
            if (partner != null) {
                // Partner local to world first, then world to owner local; with no owner body the
                // result simply stays in world space.
                partner.transformPosition(center);
                partner.transformNormal(normal);
            }
            if (own != null) {
                own.transformPositionInverse(center);
                own.transformNormalInverse(normal);
            }
            // Orientations are copied into new quaternions, identity for an end that sits in the
            // world.
            return new FireHoseTarget(center, normal, own == null ? new Quaterniond() : new Quaterniond(own.orientation()),
                    partner == null ? new Quaterniond() : new Quaterniond(partner.orientation()));
        }

        static Vec3 position(BlockEntity be, Vec3 p) {
            Pose3d pose = pose(Sable.HELPER.getContaining(be));
            // A block outside every sub-level keeps p as given.
            return pose == null ? p : pose.transformPosition(p);
        }

        static Vec3 normal(BlockEntity be, Vec3 dir) {
            Pose3d pose = pose(Sable.HELPER.getContaining(be));
            return pose == null ? dir : pose.transformNormal(dir);
        }
    }
}
