// Stand-in for Minecraft 1.21.1 (not the real game): GUI drawing, which keeps the text drawn instead of rendering.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for GUI drawing: nothing is rendered; every string drawn is kept, in order. */
public class GuiGraphics {
    private final List<String> drawnStrings = new ArrayList<>();

    /** Draws text at a position; returns the x just after it. */
    public int drawString(Font font, String text, int x, int y, int color) {
        drawnStrings.add(text == null ? "" : text);
        return x + (font == null ? 0 : font.width(text));
    }

    /** Draws a component's text at a position; returns the x just after it. */
    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text == null ? "" : text.getString(), x, y, color);
    }

    /** Draws text centred on x. */
    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        int half = font == null ? 0 : font.width(text) / 2;
        drawString(font, text, x - half, y, color);
    }

    /** Draws a component's text centred on x. */
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text == null ? "" : text.getString(), x, y, color);
    }

    /** Stand-in: every string drawn so far, in order. */
    public List<String> getDrawnStrings() {
        return List.copyOf(drawnStrings);
    }
}
