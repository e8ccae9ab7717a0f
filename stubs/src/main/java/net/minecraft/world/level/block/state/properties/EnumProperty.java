// Stand-in for Minecraft 1.21.1 (not the real game): a block state property holding an enum value.
package net.minecraft.world.level.block.state.properties;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    public EnumProperty(String name) {
        super(name);
    }
}
