// Stand-in for Minecraft 1.21.1 (not the real game): a bed block, its head or foot part, facing from foot to head.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class BedBlock extends Block {
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public BedBlock(float destroyTime, int flags) {
        super(destroyTime, flags);
    }

    @Override
    protected List<Map.Entry<Property<?>, Comparable<?>>> defaultProperties() {
        return List.of(Map.entry(PART, BedPart.FOOT), Map.entry(FACING, Direction.NORTH));
    }
}
