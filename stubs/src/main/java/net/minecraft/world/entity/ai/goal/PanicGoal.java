// Stand-in for Minecraft 1.21.1 (not the real game): after being hurt by a mob, run a few blocks away from it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class PanicGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;
    private LivingEntity attacker;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // The game also panics when burning or freezing and flees to a random spot; here only a
        // new attacker counts.
        LivingEntity hurtBy = mob.getLastHurtByMob();
        if (hurtBy == null || hurtBy == attacker) {
            return false;
        }
        attacker = hurtBy;
        return true;
    }

    @Override
    public void start() {
        Vec3 away = mob.position().subtract(attacker.position()).normalize().scale(5.0);
        Vec3 target = mob.position().add(away);
        mob.getNavigation().moveTo(target.x, mob.getY(), target.z, speedModifier);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }
}
