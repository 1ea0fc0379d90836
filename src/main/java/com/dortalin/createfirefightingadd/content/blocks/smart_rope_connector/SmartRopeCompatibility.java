package com.dortalin.createfirefightingadd.content.blocks.smart_rope_connector;

import com.dortalin.createfirefightingadd.CreateFireFightingAdd;
import com.dortalin.createfirefightingadd.compatibility.Capability;
import com.dortalin.createfirefightingadd.compatibility.CompatibilityManager;
import com.dortalin.createfirefightingadd.compatibility.InertPhysicsBlock;
import com.dortalin.createfirefightingadd.compatibility.InertPhysicsBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import dev.simulated_team.simulated.index.SimTags;
import dev.simulated_team.simulated.service.SimConfigService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Chooses between the working smart connector and an inert block, depending on whether the
 * ROPE_CONNECT capability is available, and handles tying and cutting its ropes.
 */
@EventBusSubscriber(modid = "createfirefightingadd")
public final class SmartRopeCompatibility {
    private static final ResourceLocation ROPE = ResourceLocation.fromNamespaceAndPath("simulated", "rope_coupling");

    private SmartRopeCompatibility() {
    }

    public static boolean available() {
        return CompatibilityManager.available(Capability.ROPE_CONNECT);
    }

    public static Block createBlock(BlockBehaviour.Properties properties) {
        // createBlock and createEntity read the same check, so a working block is always paired
        // with a working block entity and an inert block with an inert one.
        return available() ? Loaded.block(properties) : InertPhysicsBlock.create(properties, false);
    }

    public static BlockEntity createEntity(BlockPos pos, BlockState state) {
        return available()
                ? Loaded.entity(pos, state)
                : new InertPhysicsBlockEntity(CreateFireFightingAdd.SMART_ROPE_CONNECTOR_BE.get(), pos, state);
    }

    /**
     * Client side: whether the player is choosing a rope to cut.
     */
    public static boolean selecting() {
        return SmartRopeSelection.hasTarget();
    }

    /**
     * Cuts one rope of a smart connector for a player holding a rope-cutting tool within reach.
     */
    static void cut(ServerPlayer player, SmartRopeCutPacket packet) {
        ServerLevel level = player.serverLevel();
        // The connector must list the rope id, so a packet can only cut ropes this connector
        // tracks. The 1.0 gives one block of slack beyond normal reach.
        if (!available() || !level.dimension().location().equals(packet.dimension()) || !level.isLoaded(packet.pos())
                || !player.canInteractWithBlock(packet.pos(), 1.0D)
                || !player.getItemInHand(packet.hand()).is(SimTags.Items.DESTROYS_ROPE)
                || !(level.getBlockEntity(packet.pos()) instanceof SmartRopeConnectorBlockEntity connector)
                || !connector.allConnectionIds().contains(packet.rope())) return;
        ServerRopeStrand rope = ServerLevelRopeManager.getOrCreate(level).getStrand(packet.rope());
        if (rope == null) return;
        BlockPos start = rope.getAttachment(RopeAttachmentPoint.START).blockAttachment();
        BlockPos end = rope.getAttachment(RopeAttachmentPoint.END).blockAttachment();
        // Only the owning end can destroy the strand; both ends then drop their record of it.
        RopeStrandHolderBehavior owner = level.getBlockEntity(start) instanceof SmartRopeConnectorBlockEntity smart ? smart.owner(rope.getUUID())
                : level.getBlockEntity(start) instanceof SmartBlockEntity plain ? plain.getBehaviour(RopeStrandHolderBehavior.TYPE) : null;
        if (owner == null) return;
        owner.destroyRope(player, Vec3.atCenterOf(start), true);
        // Either end that is a smart connector drops its entry, whether it held the owned end or
        // the external end.
        for (BlockPos pos : List.of(start, end))
            if (level.getBlockEntity(pos) instanceof SmartRopeConnectorBlockEntity smart) smart.forgetManagedConnection(rope.getUUID());
    }

    /**
     * A rope coupling used on a smart connector remembers it; used next on another connector in
     * range it ties a rope from the remembered one and uses up one rope. The selection goes either
     * way. Plain connectors without a selection are left to their own mod.
     */
    @SubscribeEvent
    public static void interact(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        // Only the item registered as simulated:rope_coupling is handled. Every other item falls
        // through to normal interaction.
        if (!available() || !ROPE.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))) return;
        CompoundTag selected = stack.get(CreateFireFightingAdd.SMART_ROPE_SELECTION.get());
        BlockEntity target = event.getLevel().getBlockEntity(event.getPos());
        boolean smart = target instanceof SmartRopeConnectorBlockEntity;
        // With no selection, only a smart connector is handled. With a selection, an exact
        // RopeConnectorBlockEntity also qualifies, because the class comparison excludes its
        // subclasses.
        if (!smart && !(selected != null && target != null && target.getClass() == RopeConnectorBlockEntity.class)) return;
        // The event is cancelled on both sides so the rope mod's own handling never runs.
        // sidedSuccess makes only the client swing.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        String message;
        if (selected == null) {
            selected = new CompoundTag();
            // The position is stored as a packed long and the dimension as its id text, so the
            // selection survives on the stack between clicks.
            selected.putLong("Pos", event.getPos().asLong());
            selected.putString("Dimension", level.dimension().location().toString());
            stack.set(CreateFireFightingAdd.SMART_ROPE_SELECTION.get(), selected);
            message = "selected";
        } else {
            BlockPos first = BlockPos.of(selected.getLong("Pos"));
            double range = SimConfigService.INSTANCE.server().blocks.maxRopeRange.get();
            // The check needs the same dimension, a loaded first block, and a squared distance
            // within range squared. For example, with range 16 a second block 10 blocks away on
            // one axis gives 100, which is within 256. Clicking the same connector twice reaches
            // connect, which refuses it, so the result is failed.
            boolean connected = selected.getString("Dimension").equals(level.dimension().location().toString())
                    && level.isLoaded(first) && first.distSqr(event.getPos()) <= range * range
                    && SmartRopeConnections.connect(level, first, event.getPos());
            // The selection is cleared whether or not the rope was tied. One rope item is used up
            // only on success.
            stack.remove(CreateFireFightingAdd.SMART_ROPE_SELECTION.get());
            if (connected) stack.consume(1, event.getEntity());
            message = connected ? "connected" : "failed";
        }
        // Passing true shows the translated message on the action bar instead of in chat.
        event.getEntity().displayClientMessage(Component.translatable("createfirefightingadd.smart_rope." + message), true);
    }

    // Kept in its own class so the rope mod's types load only when the capability is present
    private static final class Loaded {
        private static Block block(BlockBehaviour.Properties properties) {
            return new SmartRopeConnectorBlock(properties);
        }

        private static BlockEntity entity(BlockPos pos, BlockState state) {
            return new SmartRopeConnectorBlockEntity(CreateFireFightingAdd.SMART_ROPE_CONNECTOR_BE.get(), pos, state);
        }
    }

    /**
     * Drives the rope selection from the client's ticks, scroll wheel and use key.
     */
    @EventBusSubscriber(modid = "createfirefightingadd", value = Dist.CLIENT)
    public static final class Client {
        private Client() {
        }

        @SubscribeEvent
        public static void tick(ClientTickEvent.Post event) {
            if (available()) SmartRopeSelection.tick();
        }

        @SubscribeEvent
        public static void scroll(InputEvent.MouseScrollingEvent event) {
            // When SmartRopeSelection uses the scroll, cancelling it keeps the hotbar from
            // changing.
            if (available() && SmartRopeSelection.scroll(event.getScrollDeltaY())) event.setCanceled(true);
        }

        @SubscribeEvent
        public static void use(InputEvent.InteractionKeyMappingTriggered event) {
            // When the selection takes the use press, the press is cancelled and the hand does not
            // swing.
            if (available() && event.isUseItem() && SmartRopeSelection.use()) {
                event.setCanceled(true);
                event.setSwingHand(false);
            }
        }
    }
}
