// Stand-in for Minecraft 1.21.1 (not the real game): a door, open or closed.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Only OPEN (default false) here; Minecraft's doors also have facing, half, hinge and powered.
 */
public class DoorBlock extends Block {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    public DoorBlock(float destroyTime, int flags) {
        super(destroyTime, flags);
    }

    @Override
    protected List<Map.Entry<Property<?>, Comparable<?>>> defaultProperties() {
        return List.of(Map.entry(OPEN, false));
    }
}
