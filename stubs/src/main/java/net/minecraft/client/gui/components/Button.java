// Stand-in for Minecraft 1.21.1 (not the real game): a push button.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Stand-in for a push button: pressing it runs its action when active. */
public class Button extends AbstractWidget {
    private static final int ENTER = 257;
    private static final int SPACE = 32;
    private static final int KEYPAD_ENTER = 335;

    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** Starts a button with its text and action; default size 150x20 at 0,0. */
    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** Presses the button: runs its action when active. */
    public void onPress() {
        if (active) {
            onPress.onPress(this);
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    /** Enter or space on a focused, active button presses it. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (active && visible && (keyCode == ENTER || keyCode == SPACE || keyCode == KEYPAD_ENTER)) {
            onPress();
            return true;
        }
        return false;
    }

    /** A button's action. */
    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    /** Builds a button. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
