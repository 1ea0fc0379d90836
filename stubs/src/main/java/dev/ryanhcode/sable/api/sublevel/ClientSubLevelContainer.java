// Stand-in for Sable's ClientSubLevelContainer (the host): the client's copies of the server's sub-levels, brought up
// to date with the server's poses whenever they are looked at.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.multiplayer.ClientLevel;

import java.util.Collection;
import java.util.UUID;

public class ClientSubLevelContainer extends SubLevelContainer {
    private final ClientLevel level;

    ClientSubLevelContainer(ClientLevel level) { this.level = level; }

    private void sync() {
        Collection<SubLevel> server = getContainer(level.source()).getAllSubLevels();
        subLevels.keySet().removeIf(id -> server.stream().noneMatch(s -> s.getUniqueId().equals(id)));
        for (SubLevel s : server) {
            if (subLevels.get(s.getUniqueId()) instanceof ClientSubLevel copy) copy.receivePose(s.logicalPose());
            else subLevels.put(s.getUniqueId(), new ClientSubLevel(level, s.getUniqueId(), s.plotOrigin(), s.logicalPose()));
        }
    }

    @Override public SubLevel getSubLevel(UUID id) { sync(); return super.getSubLevel(id); }

    @Override public Collection<SubLevel> getAllSubLevels() { sync(); return super.getAllSubLevels(); }
}
