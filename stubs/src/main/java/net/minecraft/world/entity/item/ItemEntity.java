// Stand-in for Minecraft 1.21.1 (not the real game): an item stack lying in the world, with its age in ticks
// and a pickup delay of 10 ticks after a drop.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.EMPTY;
    private volatile int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.stack = stack;
        this.pickupDelay = 10;
    }

    @Override
    public void tick() {
        super.tick();
        // Unlike the game, which removes an item after 6000 ticks, age here only counts up.
        age++;
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (stack.isEmpty()) {
            discard();
        }
    }

    public ItemStack getItem() {
        return stack;
    }

    public int getAge() {
        return age;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Item", stack.save(level().registryAccess()));
        tag.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        stack = ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item"));
        age = tag.getInt("Age");
    }
}
