// Stand-in for Minecraft 1.21.1 (not the real game): 36 slots, armour and offhand; add merges into same-item stacks,
// then fills empty slots, shrinking the given stack; true when all of it went in.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final ItemStack[] items = new ItemStack[36];
    public final ItemStack[] armor = new ItemStack[4];
    public final ItemStack[] offhand = new ItemStack[1];
    public int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
        Arrays.fill(armor, ItemStack.EMPTY);
        Arrays.fill(offhand, ItemStack.EMPTY);
    }

    public synchronized ItemStack getItem(int slot) {
        return items[slot];
    }

    public synchronized void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public ItemStack getSelected() {
        return getItem(selected);
    }

    public ItemStack getArmor(int slot) {
        return armor[slot];
    }

    public synchronized boolean add(ItemStack stack) {
        for (ItemStack slot : items) {
            if (stack.isEmpty()) {
                break;
            }
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(slot.getMaxStackSize() - slot.getCount(), stack.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                int moved = Math.min(stack.getMaxStackSize(), stack.getCount());
                items[i] = stack.copyWithCount(moved);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    /** Stand-in: how many of the item's id the slots hold in all. */
    public synchronized int countItem(net.minecraft.world.item.Item item) {
        int count = 0;
        for (ItemStack slot : items) {
            if (slot.getItem() == item) {
                count += slot.getCount();
            }
        }
        return count;
    }
}
