// Stand-in for Minecraft's Player (the host): a named player with an inventory and hunger; records the messages shown to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class Player extends LivingEntity {
    private final String name;
    private Inventory inventory = new Inventory(this);
    private final FoodData foodData = new FoodData();
    private boolean creative;
    /** Stand-in record of the chat (false) and action-bar (true) messages shown to this player. */
    private final List<Message> shown = new ArrayList<>();

    public record Message(Component text, boolean actionBar) {}

    public Player(Level level, UUID uuid, String name) {
        super(level);
        setUUID(uuid);
        this.name = name;
        eyeHeight = 1.62F;
    }

    public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    /** The stand-in client's player shares its server player's inventory, as the real one is kept in sync. */
    protected void shareInventory(Player with) { inventory = with.inventory; }
    public FoodData getFoodData() { return foodData; }
    /**
     * Skips exhaustion only in creative; Minecraft's skips it for any invulnerable player and
     * never adds it on the client.
     */
    public void causeFoodExhaustion(float amount) { if (!creative) foodData.addExhaustion(amount); }
    public boolean isCreative() { return creative; }
    public void setCreative(boolean value) { creative = value; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }
    /**
     * A fixed 4.5; Minecraft's reads the block interaction range attribute, which modifiers can
     * change.
     */
    public double blockInteractionRange() { return 4.5; }
    /** Stand-in: no adventure mode, so anyone but a spectator may build. */
    public boolean mayBuild() { return !isSpectator(); }
    public boolean mayUseItemAt(BlockPos pos, net.minecraft.core.Direction face, ItemStack stack) { return mayBuild(); }
    public boolean canInteractWithBlock(BlockPos pos, double extra) {
        double range = blockInteractionRange() + extra;
        return new AABB(pos).distanceToSqr(getEyePosition()) < range * range;
    }

    @Override public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0); }
    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack); else inventory.offhand.set(0, stack);
    }

    /**
     * Minecraft's base Player shows nothing here; this stub keeps every message it is given.
     */
    public void displayClientMessage(Component message, boolean actionBar) { shown.add(new Message(message, actionBar)); }
    @Override public void sendSystemMessage(Component message) { displayClientMessage(message, false); }
    public List<Message> shownMessages() { return shown; }

    /** The container menu open on this side, or null while none is (this host keeps no inventory menu). */
    public net.minecraft.world.inventory.AbstractContainerMenu containerMenu;
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) { return openMenu(provider, data -> {}); }
    /** NeoForge: opens a menu whose client copy reads the extra data; only a server player opens one. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) { return java.util.OptionalInt.empty(); }
    /** NeoForge: opens a menu whose client copy reads the block position it was opened at. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, BlockPos pos) { return openMenu(provider, data -> data.writeBlockPos(pos)); }
    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        containerMenu = null;
    }
}
