// Stand-in for Create's ScrollValueBehaviour (the host): an integer setting of a smart block entity between min and
// max, shown in a value box, set through the value settings board, saved as "ScrollValue" and synced to the client.
package com.simibubi.create.foundation.blockEntity.behaviour.scrollValue;

import java.util.function.Consumer;
import java.util.function.Function;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsBoard;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueSettingsFormatter;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class ScrollValueBehaviour extends BlockEntityBehaviour implements ValueSettingsBehaviour {
    public static final BehaviourType<ScrollValueBehaviour> TYPE = new BehaviourType<>();

    protected ValueBoxTransform slotPositioning;
    protected Component label;
    public int value;
    protected int min = 0;
    protected int max = 1;
    protected Consumer<Integer> callback;
    protected Function<Integer, String> formatter = String::valueOf;

    public ScrollValueBehaviour(Component label, SmartBlockEntity be, ValueBoxTransform slot) {
        super(be);
        this.label = label;
        this.slotPositioning = slot;
    }

    @Override public BehaviourType<?> getType() { return TYPE; }

    public ScrollValueBehaviour between(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public ScrollValueBehaviour withCallback(Consumer<Integer> callback) {
        this.callback = callback;
        return this;
    }

    public ScrollValueBehaviour withFormatter(Function<Integer, String> formatter) {
        this.formatter = formatter;
        return this;
    }

    public int getValue() { return value; }

    public void setValue(int value) {
        value = Mth.clamp(value, min, max);
        if (value == this.value) return;
        this.value = value;
        if (callback != null) callback.accept(value);
        blockEntity.setChanged();
        blockEntity.sendData();
    }

    public ValueBoxTransform getSlotPositioning() { return slotPositioning; }

    public boolean testHit(Vec3 hit) {
        Vec3 local = hit.subtract(Vec3.atLowerCornerOf(getPos()));
        return slotPositioning.testHit(getWorld(), getPos(), blockEntity.getBlockState(), local);
    }

    public boolean mayInteract(Player player) { return true; }

    public boolean bypassesInput(ItemStack stack) { return false; }

    @Override public ValueSettingsBoard createBoard(Player player, BlockHitResult hitResult) {
        return new ValueSettingsBoard(label, max, 10, List.of(Component.literal("Value")), new ValueSettingsFormatter(settings -> Component.literal(formatter.apply(settings.value()))));
    }

    @Override public void setValueSettings(Player player, ValueSettings valueSetting, boolean ctrlDown) {
        // Create also plays a feedback sound after a change here; this stub only sets the value.
        if (!valueSetting.equals(getValueSettings())) setValue(valueSetting.value());
    }

    @Override public ValueSettings getValueSettings() { return new ValueSettings(0, value); }

    @Override public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        nbt.putInt("ScrollValue", value);
        super.write(nbt, registries, clientPacket);
    }

    @Override public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
        value = nbt.contains("ScrollValue") ? nbt.getInt("ScrollValue") : 0;
        super.read(nbt, registries, clientPacket);
    }
}
