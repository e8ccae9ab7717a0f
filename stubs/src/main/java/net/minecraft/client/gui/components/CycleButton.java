// Stand-in for Minecraft 1.21.1 (not the real game): a button that cycles through values.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

/** Stand-in for a cycling button: its text is "Name: Value"; pressing it moves to the next value and calls back. */
public class CycleButton<T> extends AbstractWidget {
    private static final int ENTER = 257;
    private static final int SPACE = 32;
    private static final int KEYPAD_ENTER = 335;

    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index,
                        Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.name = name;
        this.values = values;
        this.index = index;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        updateMessage();
    }

    /** Starts a cycling button whose values show as the given function makes them. */
    public static <T> Builder<T> builder(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public T getValue() {
        return values.get(index);
    }

    /** Selects a value (one of the button's values) without calling back. */
    public void setValue(T value) {
        int found = values.indexOf(value);
        if (found < 0) {
            throw new IllegalArgumentException("Value " + value + " is not one of " + values);
        }
        index = found;
        updateMessage();
    }

    /** Presses the button when active: moves to the next value (wrapping round) and calls back with it. */
    public void onPress() {
        if (!active) {
            return;
        }
        index = (index + 1) % values.size();
        updateMessage();
        onValueChange.onValueChange(this, getValue());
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

    private void updateMessage() {
        setMessage(Component.literal(name.getString() + ": " + valueStringifier.apply(getValue()).getString()));
    }

    /** Called with the new value after a press. */
    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    /** Builds a cycling button. */
    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        /** The values to cycle through, in order. */
        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            return withValues(Arrays.asList(values));
        }

        /** The values to cycle through, in order. */
        public Builder<T> withValues(Collection<? extends T> values) {
            this.values = List.copyOf(new ArrayList<>(values));
            return this;
        }

        /** The value shown first (else the first value). */
        public Builder<T> withInitialValue(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        /** Creates the button; fails when there are no values or the initial value is not one of them. */
        public CycleButton<T> create(int x, int y, int width, int height, Component name,
                                     OnValueChange<T> onValueChange) {
            if (values.isEmpty()) {
                throw new IllegalStateException("No values for cycle button");
            }
            int index = 0;
            if (initialValue != null) {
                index = values.indexOf(initialValue);
                if (index < 0) {
                    throw new IllegalStateException("Initial value " + initialValue + " is not one of " + values);
                }
            }
            return new CycleButton<>(x, y, width, height, name, values, index, valueStringifier, onValueChange);
        }
    }
}
