// Stand-in for NeoForge 21.1 (not the real host): a sleeping player wakes up.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/**
 * Posted on the game bus when a sleeping player leaves their bed.
 */
public class PlayerWakeUpEvent extends PlayerEvent {
    public PlayerWakeUpEvent(Player player) {
        super(player);
    }
}
