// Stand-in for Minecraft 1.21.1 (not the real game): straight-line paths; each tick moves the mob toward the next node
// by its speed attribute times the speed modifier.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private final Level level;
    private volatile Path path;
    private double speedModifier = 1.0;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** A straight line of nodes from the mob to the target; null when the target block has collision. */
    public Path createPath(BlockPos target, int accuracy) {
        // Unlike the game's pathfinder, which routes around obstacles, the nodes here ignore every
        // block between start and target, and accuracy is unused.
        if (level.getBlockState(target).hasCollision()) {
            return null;
        }
        BlockPos start = mob.blockPosition();
        int dx = target.getX() - start.getX();
        int dy = target.getY() - start.getY();
        int dz = target.getZ() - start.getZ();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        List<Node> nodes = new ArrayList<>();
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            nodes.add(new Node(start.getX() + (int) Math.round(dx * t), start.getY() + (int) Math.round(dy * t),
                    start.getZ() + (int) Math.round(dz * t)));
        }
        return new Path(nodes, target);
    }

    public boolean moveTo(Path newPath, double speed) {
        if (newPath == null) {
            this.path = null;
            return false;
        }
        this.path = newPath;
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity.blockPosition(), 1), speed);
    }

    public void setSpeedModifier(double speedModifier) {
        this.speedModifier = speedModifier;
    }

    public Path getPath() {
        return path;
    }

    public boolean isDone() {
        Path current = path;
        return current == null || current.isDone();
    }

    public void stop() {
        path = null;
    }

    public void tick() {
        Path current = path;
        if (current == null || current.isDone()) {
            return;
        }
        Node node = current.getNextNode();
        Vec3 target = new Vec3(node.x + 0.5, node.y, node.z + 0.5);
        Vec3 toTarget = target.subtract(mob.position());
        double step = mob.getSpeed() * speedModifier;
        if (toTarget.length() <= step) {
            // The game passes each node to the mob's move control; here the position is set
            // directly, passing through any block.
            mob.setPos(target.x, target.y, target.z);
            current.advance();
        } else {
            Vec3 next = mob.position().add(toTarget.normalize().scale(step));
            mob.setPos(next.x, next.y, next.z);
        }
        if (Math.abs(toTarget.x) + Math.abs(toTarget.z) > 1.0E-4) {
            mob.setYRot((float) Math.toDegrees(Math.atan2(-toTarget.x, toTarget.z)));
        }
    }
}
