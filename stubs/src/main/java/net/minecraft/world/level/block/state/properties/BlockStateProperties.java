// Stand-in for Minecraft 1.21.1 (not the real game): the shared block state properties the mod reads.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final BooleanProperty OPEN = new BooleanProperty("open");
    public static final EnumProperty<BedPart> BED_PART = new EnumProperty<>("part");
    public static final EnumProperty<Direction> HORIZONTAL_FACING = new EnumProperty<>("facing");

    private BlockStateProperties() {
    }
}
