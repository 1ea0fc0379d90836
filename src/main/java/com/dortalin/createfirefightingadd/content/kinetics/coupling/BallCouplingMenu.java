/*
 * Carries coupling settings from the screen to the server through the vanilla menu-button channel.
 * The client builds its copy from a block position the server wrote, the screen packs its choices
 * with apply, and clickMenuButton, run on the server, unpacks them into the block entity or
 * disconnects it. stillValid closes the menu once the player is more than 8 blocks from the
 * coupling's world position.
 */
package com.dortalin.createfirefightingadd.content.kinetics.coupling;

import com.dortalin.createfirefightingadd.content.fluids.coupling.FluidCouplingBlockEntity;
import com.dortalin.createfirefightingadd.content.fluids.coupling.FluidCouplings;
import com.dortalin.createfirefightingadd.integration.sable.SableStructureCompat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Slotless settings menu of a coupling. The screen's choices reach the server as one menu button id: 0 disconnects,
 * and an id with bit 24 set carries the whole settings (see {@link #apply}).
 */
public class BallCouplingMenu extends AbstractContainerMenu {
    /**
     * Button id for disconnecting; bit 24 is clear, so it can never match a packed settings id.
     */
    public static final int DISCONNECT = 0;
    public final FluidCouplingBlockEntity be;
    /** True for the fluid coupling, which also picks an interface type. */
    public final boolean fluid;

    /**
     * Server-side constructor; it always builds the fluid variant.
     */
    public BallCouplingMenu(int id, Inventory inventory, FluidCouplingBlockEntity be) {
        this(id, be, true);
    }

    /** The client's copy, for the coupling at the position the server wrote. */
    public BallCouplingMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buffer, boolean fluid) {
        this(id, (FluidCouplingBlockEntity) inventory.player.level().getBlockEntity(buffer.readBlockPos()), fluid);
    }

    private BallCouplingMenu(int id, FluidCouplingBlockEntity be, boolean fluid) {
        super(FluidCouplings.MENU.get(), id);
        this.be = be;
        this.fluid = fluid;
    }

    /**
     * Packs the settings into a button id: role in bits 21-23, mode in 19-20, lower + 180 in 10-18, upper + 180 in
     * 1-9 and flip in bit 0 (e.g. FREE, mode 0, -45..45, no flip gives 0x1021DC2).
     */
    public static int apply(int mode, int role, int lower, int upper, boolean flip) {
        // Fields are ORed in without masking, so role must stay within 0..7, mode within 0..3 and
        // each bound within -180..331 to keep its bits; the screen's ranges (mode 0..2, bounds
        // -180..180) fit.
        return 1 << 24 | role << 21 | mode << 19 | lower + 180 << 10 | upper + 180 << 1 | (flip ? 1 : 0);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Decodes with the same shifts and masks as apply; id >> 24 == 1 accepts only ids whose
        // bits 24-31 hold exactly 1, so negative and other ids return false. E.g. 0x1021DC2 gives
        // mode 0, role 0, lower 135 - 180 = -45, upper 225 - 180 = 45, no flip.
        if (id == DISCONNECT) be.disconnectFromGui();
        else if (id >> 24 == 1)
            be.applySettings(id >> 19 & 3, id >> 21 & 7, (id >> 10 & 511) - 180, (id >> 1 & 511) - 180, (id & 1) != 0);
        else return false;
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** Within 8 blocks of the coupling where it is in the world, which on a moving body is not its plot position. */
    @Override
    public boolean stillValid(Player player) {
        return !be.isRemoved() &&
                player.distanceToSqr(SableStructureCompat.transformPositionToWorld(be, Vec3.atCenterOf(be.getBlockPos()))) <= 64;
    }
}
