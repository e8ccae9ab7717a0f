// Stand-in for Minecraft 1.21.1 (not the real game): the GUI font, measuring text only.
package net.minecraft.client.gui;

/** Stand-in for the GUI font: every character is 6 pixels wide (5 for the glyph, 1 of spacing). */
public class Font {
    /** Width of the text in pixels. */
    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }
}
