// Stand-in for NeoForge's FluidStack (the host): an amount (mB) of a fluid.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);
    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() { return isEmpty() ? Fluids.EMPTY : fluid; }
    public int getAmount() { return isEmpty() ? 0 : amount; }
    public boolean isEmpty() { return this == EMPTY || fluid == Fluids.EMPTY || amount <= 0; }
    public void setAmount(int value) { if (this != EMPTY) amount = value; }
    public void grow(int value) { setAmount(amount + value); }
    public void shrink(int value) { setAmount(amount - value); }
    public FluidStack copyWithAmount(int value) { return isEmpty() ? EMPTY : new FluidStack(fluid, value); }

    public static boolean isSameFluid(FluidStack a, FluidStack b) { return a.getFluid() == b.getFluid(); }
    /**
     * Only the fluid is compared in this stub, whereas NeoForge also requires equal data
     * components.
     */
    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) { return isSameFluid(a, b); }

    /**
     * An empty stack is written here as an ordinary tag with amount 0, whereas NeoForge throws
     * instead.
     */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", getFluid().toString());
        tag.putInt("amount", getAmount());
        return tag;
    }

    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : new FluidStack(Fluids.byName(tag.getString("id")), tag.getInt("amount"));
    }

    @Override public String toString() { return getAmount() + " " + getFluid(); }
}
