// Stand-in for NeoForge 21.1 (not the real host): a player tries to sleep in a bed.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Posted on the game bus, on the server, when a player tries to sleep in the bed at {@link #getPos()}.
 */
public class CanPlayerSleepEvent extends PlayerEvent {
    private final BlockPos pos;

    public CanPlayerSleepEvent(ServerPlayer player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    /** @return the position of the bed */
    public BlockPos getPos() {
        return pos;
    }
}
