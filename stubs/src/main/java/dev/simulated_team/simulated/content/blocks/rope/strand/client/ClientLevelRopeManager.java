// Stand-in for Simulated's ClientLevelRopeManager (the host): the client's strands. Simulated syncs them by packet;
// the stand-in client reads the strand of the server level its level mirrors, once per game tick, keeping the
// previous positions for interpolation.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class ClientLevelRopeManager {
    private static final Map<ClientLevel, ClientLevelRopeManager> MANAGERS = new WeakHashMap<>();
    private final ClientLevel level;
    private final Map<UUID, ClientRopeStrand> strands = new HashMap<>();

    private ClientLevelRopeManager(ClientLevel level) { this.level = level; }

    public static ClientLevelRopeManager getOrCreate(ClientLevel level) { return MANAGERS.computeIfAbsent(level, ClientLevelRopeManager::new); }

    public ClientRopeStrand getStrand(UUID id) {
        ServerRopeStrand source = id == null ? null : ServerLevelRopeManager.getOrCreate(level.source()).getStrand(id);
        if (source == null) {
            if (id != null) strands.remove(id);
            return null;
        }
        ClientRopeStrand strand = strands.computeIfAbsent(id, ClientRopeStrand::new);
        if (strand.syncedAt != level.getGameTime()) sync(strand, source);
        return strand;
    }

    private void sync(ClientRopeStrand strand, ServerRopeStrand source) {
        List<Vector3d> points = source.getPoints();
        boolean fresh = strand.getPoints().size() != points.size();
        while (strand.getPoints().size() < points.size()) strand.getPoints().add(new ClientRopePoint());
        while (strand.getPoints().size() > points.size()) strand.getPoints().removeLast();
        for (int i = 0; i < points.size(); i++) {
            ClientRopePoint point = strand.getPoints().get(i);
            point.previous.set(fresh ? points.get(i) : point.current);
            point.current.set(points.get(i));
        }
        strand.startAttachment = attachment(source.getAttachment(RopeAttachmentPoint.START));
        strand.endAttachment = attachment(source.getAttachment(RopeAttachmentPoint.END));
        strand.syncedAt = level.getGameTime();
    }

    private Vec3 attachment(RopeAttachment attachment) {
        if (attachment == null || !(level.getBlockEntity(attachment.blockAttachment()) instanceof SmartBlockEntity be)) return null;
        RopeStrandHolderBehavior holder = be.getBehaviour(RopeStrandHolderBehavior.TYPE);
        return holder == null ? null : holder.getAttachmentPoint();
    }
}
