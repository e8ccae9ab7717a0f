// Stand-in for NeoForge 21.1 (not the real host): collects the items mods add to a creative tab.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;

/**
 * Posted on each mod bus once per creative tab; listeners add their items to that tab.
 */
public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<Item> entries = new ArrayList<>();

    /** @param tabKey the key of the tab being built (the constant of {@code CreativeModeTabs}) */
    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    /** Adds an item to the end of the tab. */
    public void accept(ItemLike item) {
        Item added = item.asItem();
        if (entries.contains(added)) {
            throw new IllegalStateException("Accidentally adding element twice " + added);
        }
        entries.add(added);
    }

    /** @return the items added to the tab, in order */
    public List<Item> getEntries() {
        return List.copyOf(entries);
    }
}
