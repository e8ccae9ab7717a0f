// Stand-in for Minecraft 1.21.1 (not the real game): a fixed number of item slots.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    /**
     * Out-of-range slots throw here; Minecraft's SimpleContainer returns an empty stack.
     */
    public synchronized ItemStack getItem(int slot) {
        return items[slot];
    }

    public synchronized void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public synchronized boolean isEmpty() {
        return Arrays.stream(items).allMatch(ItemStack::isEmpty);
    }
}
