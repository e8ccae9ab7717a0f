// Stand-in for Minecraft 1.21.1 (not the real game): now and then walk to a random spot within 10 blocks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    private static final int INTERVAL = 120;

    protected final PathfinderMob mob;
    private final double speedModifier;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.getRandom().nextInt(INTERVAL) == 0;
    }

    @Override
    public void start() {
        double x = mob.getX() + mob.getRandom().nextInt(21) - 10;
        double z = mob.getZ() + mob.getRandom().nextInt(21) - 10;
        mob.getNavigation().moveTo(x, mob.getY(), z, speedModifier);
    }

    /**
     * Stopping does not stop navigation here; Minecraft's RandomStrollGoal stops the mob's
     * navigation in stop.
     */
    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }
}
