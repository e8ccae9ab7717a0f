// Stand-in for Minecraft 1.21.1 (not the real game): a block type with its destroy time and collision,
// occlusion and replaceable flags; its name is made from its id (oak_log -> "Oak Log").
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block implements ItemLike {
    public static final int COLLISION = 1;
    public static final int OCCLUDES = 2;
    public static final int REPLACEABLE = 4;

    private final float destroyTime;
    private final int flags;
    private BlockState defaultState;

    public Block(float destroyTime, int flags) {
        this.destroyTime = destroyTime;
        this.flags = flags;
    }

    /** The state properties of this block and their default values (none for a plain block). */
    protected List<Map.Entry<Property<?>, Comparable<?>>> defaultProperties() {
        return List.of();
    }

    public BlockState defaultBlockState() {
        if (defaultState == null) {
            Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
            defaultProperties().forEach(e -> values.put(e.getKey(), e.getValue()));
            defaultState = new BlockState(this, values);
        }
        return defaultState;
    }

    public float getDestroyTime() {
        return destroyTime;
    }

    public boolean hasCollision() {
        return (flags & COLLISION) != 0;
    }

    public boolean canOcclude() {
        return (flags & OCCLUDES) != 0;
    }

    public boolean isReplaceable() {
        return (flags & REPLACEABLE) != 0;
    }

    public ResourceLocation getId() {
        return BuiltInRegistries.BLOCK.getKey(this);
    }

    public String getDescriptionId() {
        return "block." + getId().getNamespace() + "." + getId().getPath();
    }

    public MutableComponent getName() {
        // The game gives a translatable component keyed by the description id; here it is a
        // literal made from the id's path.
        return Component.literal(nameFromPath(getId().getPath()));
    }

    /** "oak_log" -> "Oak Log". */
    public static String nameFromPath(String path) {
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            if (!word.isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return sb.toString();
    }

    @Override
    public Item asItem() {
        // The game maps a block to the item registered for it, not to an item with the same id as
        // here.
        Item item = BuiltInRegistries.ITEM.get(getId());
        return item != null ? item : BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("air"));
    }

    @Override
    public String toString() {
        return "Block{" + getId() + "}";
    }
}
