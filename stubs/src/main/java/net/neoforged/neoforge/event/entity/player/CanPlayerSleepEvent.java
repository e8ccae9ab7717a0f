// Stand-in for NeoForge 21.1 (not the real host): a player tries to sleep in a bed, with the problem that refuses it, if any.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player.BedSleepingProblem;

/**
 * Posted on the game bus, on the server, when a player tries to sleep in the bed at {@link #getPos()}.
 */
public class CanPlayerSleepEvent extends PlayerEvent {
    private final BlockPos pos;
    /**
     * Final, so listeners cannot change it, unlike NeoForge's setProblem.
     */
    private final BedSleepingProblem problem;

    public CanPlayerSleepEvent(ServerPlayer player, BlockPos pos, BedSleepingProblem problem) {
        super(player);
        this.pos = pos;
        this.problem = problem;
    }

    /** @return the position of the bed */
    public BlockPos getPos() {
        return pos;
    }

    /** @return why the player cannot sleep, or null when the player lies down */
    public BedSleepingProblem getProblem() {
        return problem;
    }
}
