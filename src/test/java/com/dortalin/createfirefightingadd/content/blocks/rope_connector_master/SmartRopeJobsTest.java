/*
 * Drives the smart rope connector in a running RopeWorld. It ties ropes by using the rope item on
 * two connectors until the hub's CAPACITY is reached, and it cuts a rope picked on the client with
 * the scroll wheel while holding shears. Selection runs on the client, through scroll events and
 * the use key. The cut travels as a SmartRopeCutPacket, which the server checks against dimension,
 * held rope and hand. Ticks between steps let server and client state catch up.
 */
package com.dortalin.createfirefightingadd.content.blocks.rope_connector_master;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector.SmartRopeConnectorBlockEntity;
import com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector.SmartRopeCutPacket;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.ZiplineClientManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The smart rope connector's jobs: tying ropes with the rope item, and picking one to cut. */
class SmartRopeJobsTest {
    @TempDir Path dir;
    RopeWorld w;

    @BeforeEach void start() { w = new RopeWorld(dir); }
    @AfterEach void stop() { w.close(); }

    /** Placed with its item on top of a stone block. */
    SmartRopeConnectorBlockEntity smart(int x, int z) {
        BlockPos base = new BlockPos(x, 64, z);
        w.level.setBlockAndUpdate(base, Blocks.STONE.defaultBlockState());
        w.use(new ItemStack(CreateFireFightingAdd.SMART_ROPE_CONNECTOR_ITEM.get()), base, Direction.UP);
        return (SmartRopeConnectorBlockEntity) w.level.getBlockEntity(base.above());
    }

    @Test void tiesRopesWithTheRopeItemUpToItsCapacity() {
        SmartRopeConnectorBlockEntity hub = smart(0, 0);
        // Sixteen rope items are enough for CAPACITY ties plus one refused attempt.
        ItemStack rope = RopeWorld.rope(16);
        SmartRopeConnectorBlockEntity first = null;
        // One more partner than CAPACITY, each 3 blocks further along x, so the last tie must be
        // refused.
        for (int i = 1; i <= SmartRopeConnectorBlockEntity.CAPACITY + 1; i++) {
            SmartRopeConnectorBlockEntity other = smart(3 * i, 0);
            if (first == null) first = other;
            w.use(rope, hub.getBlockPos(), Direction.UP);
            assertEquals("Connector selected: use the rope on another connector", w.lastMessage());
            w.use(rope, other.getBlockPos(), Direction.UP);
            assertEquals(i <= SmartRopeConnectorBlockEntity.CAPACITY ? "Rope tied" : "These connectors cannot be tied", w.lastMessage());
        }
        // Each successful tie costs one rope item; the refused one costs nothing.
        assertEquals(16 - SmartRopeConnectorBlockEntity.CAPACITY, rope.getCount());
        assertEquals(SmartRopeConnectorBlockEntity.CAPACITY, hub.allConnectionIds().size());
        // The hub's first connection leads to the first partner, and the hub is the START
        // attachment because it was used first.
        UUID id = hub.allConnectionIds().getFirst();
        var strand = w.ropes().getStrand(id);
        assertEquals(hub.getBlockPos(), strand.getAttachment(RopeAttachmentPoint.START).blockAttachment());
        assertEquals(first.getBlockPos(), strand.getAttachment(RopeAttachmentPoint.END).blockAttachment());
        assertEquals(List.of(id), first.allConnectionIds());
        // A plain connector takes the second end, and the client sees the connector's ropes.
        SmartRopeConnectorBlockEntity spare = smart(0, 6);
        BlockPos plain = w.connector(0, 65, 9);
        w.use(rope, spare.getBlockPos(), Direction.UP);
        w.use(rope, plain, Direction.UP);
        assertEquals(1, spare.allConnectionIds().size());
        // One tick lets the hub's connection list reach the client block entity.
        w.tick(1);
        var client = (SmartRopeConnectorBlockEntity) w.launcher.minecraft().level.getBlockEntity(hub.getBlockPos());
        assertEquals(hub.allConnectionIds(), client.allConnectionIds());
    }

    @Test void cutsTheRopePickedWithTheScrollWheel() {
        SmartRopeConnectorBlockEntity hub = smart(0, 0), a = smart(4, 0), b = smart(0, 4);
        assertTrue(w.tie(hub.getBlockPos(), a.getBlockPos()) && w.tie(hub.getBlockPos(), b.getBlockPos()));
        // Ids come in tie order, so index 0 leads to a and index 1 leads to b.
        UUID toA = hub.allConnectionIds().get(0), toB = hub.allConnectionIds().get(1);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHEARS));
        // From (.5,67,-1.5) the player looks down at the hub's centre.
        w.lookAt(new Vec3(.5, 67, -1.5), Vec3.atCenterOf(hub.getBlockPos()));
        // Another tick lets the client work out which rope is picked and show the first entry.
        w.tick(1);
        assertEquals("Rope 1/2", w.clientMessage());
        assertTrue(Outliner.getInstance().getOutlines().values().stream()
                .anyMatch(entry -> entry.getOutline().getClass().getSimpleName().equals("SmartRopeSelectionOutline")));
        for (String expected : new String[] {"Rope 2/2", "Rope 1/2", "Rope 2/2"}) {
            // A delta of +1 moves to the next rope and -1 moves back, so 1/2 goes to 2/2, then
            // 1/2, then 2/2. The event is cancelled, so the hotbar does not scroll.
            var scroll = NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, expected.equals("Rope 1/2") ? -1 : 1, 0, 0));
            assertTrue(scroll.isCanceled());
            assertEquals(expected, w.clientMessage());
        }
        // Simulated's zipline use is swallowed while a rope is picked.
        ZiplineClientManager.hoveringRope = toB;
        assertFalse(ZiplineClientManager.INSTANCE.onUse(1, 1, w.launcher.minecraft().options.keyUse).consumed());
        // The static hover field is reset so it does not carry into the packets and use below.
        ZiplineClientManager.hoveringRope = null;
        // The server refuses a cut from another dimension, of a rope the connector does not hold, or without the tool.
        PacketDistributor.sendToServer(new SmartRopeCutPacket(ResourceLocation.withDefaultNamespace("the_nether"), hub.getBlockPos(), toB, InteractionHand.MAIN_HAND));
        PacketDistributor.sendToServer(new SmartRopeCutPacket(w.level.dimension().location(), hub.getBlockPos(), UUID.randomUUID(), InteractionHand.MAIN_HAND));
        PacketDistributor.sendToServer(new SmartRopeCutPacket(w.level.dimension().location(), hub.getBlockPos(), toB, InteractionHand.OFF_HAND));
        w.tick(1);
        // All three are refused, so toB still exists after the tick.
        assertNotNull(w.ropes().getStrand(toB));
        // Using the shears with 2/2 picked cuts toB through the client's own packet.
        w.launcher.minecraft().startUseItem();
        w.tick(1);
        assertNull(w.ropes().getStrand(toB));
        assertNotNull(w.ropes().getStrand(toA));
        // Both connectors drop the cut rope from their lists, and toA is kept.
        assertEquals(List.of(toA), hub.allConnectionIds());
        assertEquals(List.of(), b.allConnectionIds());
    }
}
