// Stand-in for NeoForge 21.1 (not the real host): builds a mod's config screen for the Mods list.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/**
 * Registered on a {@link ModContainer} (client side) so the Mods list can open the mod's config screen.
 */
@FunctionalInterface
public interface IConfigScreenFactory {
    /**
     * @param container     the mod whose config is shown
     * @param modListScreen the Mods list screen, to return to when done
     * @return the config screen
     */
    Screen createScreen(ModContainer container, Screen modListScreen);
}
