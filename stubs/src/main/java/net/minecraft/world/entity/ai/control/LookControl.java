// Stand-in for Minecraft 1.21.1 (not the real game): turns the mob's head and body toward a wanted point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private volatile Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float maxYawChange, float maxPitchChange) {
        setLookAt(entity.getEyePosition());
    }

    public void setLookAt(double x, double y, double z, float maxYawChange, float maxPitchChange) {
        setLookAt(new Vec3(x, y, z));
    }

    public void setLookAt(double x, double y, double z) {
        setLookAt(new Vec3(x, y, z));
    }

    public void setLookAt(Vec3 point) {
        this.wanted = point;
    }

    public void tick() {
        Vec3 point = wanted;
        if (point == null) {
            return;
        }
        wanted = null;
        Vec3 delta = point.subtract(mob.getEyePosition());
        if (Math.abs(delta.x) + Math.abs(delta.z) > 1.0E-4) {
            // Unlike the game, the turn limits are ignored: yaw snaps at once and pitch never
            // changes.
            float yaw = (float) Math.toDegrees(Math.atan2(-delta.x, delta.z));
            mob.yHeadRot = yaw;
            mob.setYRot(yaw);
        }
    }
}
