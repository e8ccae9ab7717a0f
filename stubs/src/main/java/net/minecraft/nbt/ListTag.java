// Stand-in for Minecraft 1.21.1 (not the real game): a list of NBT values.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    byte getElementType() {
        return items.isEmpty() ? 0 : items.get(0).getId();
    }

    /**
     * add accepts any tag type here; Minecraft's ListTag throws on a mismatched one.
     */
    public boolean add(Tag tag) {
        return items.add(tag);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public CompoundTag getCompound(int index) {
        return index < items.size() && items.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
