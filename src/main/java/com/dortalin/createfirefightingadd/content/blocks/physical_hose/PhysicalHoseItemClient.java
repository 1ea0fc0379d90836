/*
 * Draws a per-tick client preview while the player holds a PhysicalHoseItem. The preview appears
 * only when the item's stored choice names a loaded, unattached hose endpoint in the current
 * dimension with the same id. A box is drawn around that endpoint's port. When the crosshair is on
 * a block, a second box and dust particles along the straight line show the prospective target,
 * green if the link looks valid and red if not. Block-space points pass through
 * SableStructureCompat.projectFromBlockToWorld before being drawn.
 */
package com.dortalin.createfirefightingadd.content.blocks.physical_hose;

import com.dortalin.createfirefightingadd.Config;
import com.dortalin.createfirefightingadd.content.blocks.fire_hose.FireHoseBlock;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;

import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.theme.Color;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(value = Dist.CLIENT, modid = "createfirefightingadd")
public final class PhysicalHoseItemClient {
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || !PhysicalHoses.enabled()) return;
        ItemStack stack = ItemStack.EMPTY;
        // The main hand wins when both hands hold a hose item, since values() lists it first.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack candidate = mc.player.getItemInHand(hand);
            if (candidate.getItem() instanceof PhysicalHoseItem) {
                stack = candidate;
                break;
            }
        }
        if (stack.isEmpty()) return;
        CompoundTag selected = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getCompound(PhysicalHoseItem.SELECTION);
        if (!selected.hasUUID("Id") || !selected.getString("Dimension").equals(mc.level.dimension().location().toString())) return;
        BlockPos firstPos = BlockPos.of(selected.getLong("Pos"));
        if (!mc.level.hasChunkAt(firstPos) || !(mc.level.getBlockEntity(firstPos) instanceof PhysicalHoseBlockEntity first)
                || !first.getFireHoseEndpointId().equals(selected.getUUID("Id")) || first.attached()) return;

        Vec3 firstLocal = port(firstPos, first.getBlockState().getValue(FireHoseBlock.FACING));
        Vec3 start = SableStructureCompat.projectFromBlockToWorld(mc.level, firstPos, firstLocal);
        outline("physical_hose_item_first", firstPos, firstLocal, 0x70ff33);
        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;

        PhysicalHoseBlockEntity target = mc.level.getBlockEntity(hit.getBlockPos()) instanceof PhysicalHoseBlockEntity hose ? hose : null;
        // When not aimed at a hose, the target is the cell in front of the hit face, facing that
        // face, where a new hose would be placed.
        BlockPos targetPos = target == null ? hit.getBlockPos().relative(hit.getDirection()) : hit.getBlockPos();
        Direction facing = target == null ? hit.getDirection() : target.getBlockState().getValue(FireHoseBlock.FACING);
        Vec3 targetLocal = port(targetPos, facing);
        // The hit block, not targetPos, is the reference for the projection.
        Vec3 end = SableStructureCompat.projectFromBlockToWorld(mc.level, hit.getBlockPos(), targetLocal);
        double distance = start.distanceTo(end);
        // Valid when the distance is between 0.25 and Config.hoseMaxLength and the target position
        // differs from the first. The target must also be either a replaceable space or an
        // unattached hose of the same width.
        boolean valid = distance >= .25 && distance <= Config.hoseMaxLength && !targetPos.equals(firstPos)
                && (target == null ? mc.level.getBlockState(targetPos).canBeReplaced()
                : !target.attached() && target.width() == first.width());
        int color = valid ? 0x70ff33 : 0xff5555;
        outline("physical_hose_item_target", hit.getBlockPos(), targetLocal, color);
        DustParticleOptions particle = new DustParticleOptions(new Color(color).asVectorF(), 1f);
        // Four particles per tick at random points between the two ports.
        for (int i = 0; i < 4; i++) {
            Vec3 point = start.lerp(end, mc.level.random.nextFloat());
            mc.level.addParticle(particle, point.x, point.y, point.z, 0, 0, 0);
        }
    }

    private static Vec3 port(BlockPos pos, Direction facing) {
        // The port sits a quarter block from the centre, opposite the facing; for pos (0,0,0)
        // facing north this gives (0.5,0.5,0.75).
        return pos.getCenter().add(Vec3.atLowerCornerOf(facing.getNormal()).scale(-.25));
    }

    private static void outline(String key, BlockPos reference, Vec3 center, int color) {
        ClientLevel level = Minecraft.getInstance().level;
        Vec3[] points = new Vec3[8];
        // Bits 1, 2 and 4 of i pick the x, y and z side of a 0.4-wide cube around center.
        for (int i = 0; i < 8; i++) points[i] = SableStructureCompat.projectFromBlockToWorld(level, reference,
                center.add((i & 1) == 0 ? -.2 : .2, (i & 2) == 0 ? -.2 : .2, (i & 4) == 0 ? -.2 : .2));
        // Each corner is joined to the corner that differs by one clear bit, giving the cube's 12
        // edges; the key per edge keeps each line a separate outliner entry that is redrawn every
        // tick.
        for (int i = 0; i < 8; i++) for (int bit = 1; bit <= 4; bit *= 2) if ((i & bit) == 0)
            Outliner.getInstance().showLine(key + "_" + i + "_" + bit, points[i], points[i | bit])
                    .colored(color).lineWidth(1 / 16f);
    }

    private PhysicalHoseItemClient() {}
}
