// Stand-in for NeoForge 21.1 (not the real host): the base of the events about a player.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/**
 * An event about a player. Abstract, as the bus requires of an event type that is never posted itself.
 */
public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    /** @return the player the event is about */
    public Player getEntity() {
        return player;
    }

    /** Posted on the game bus when a player has joined the server. */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }
}
