// Stand-in for Minecraft 1.21.1 (not the real game): the client, with its open screen, font and task queue.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for the game client: one instance, the open screen, a font and the client-thread task queue. */
public class Minecraft {
    /** GUI-scaled width of the stand-in window (854x480 at scale 2). */
    public static final int GUI_WIDTH = 427;
    /** GUI-scaled height of the stand-in window. */
    public static final int GUI_HEIGHT = 240;

    private static final Minecraft INSTANCE = new Minecraft();

    /** The open screen, or null when none is open. */
    public volatile Screen screen;
    /** The font screens draw with. */
    public final Font font = new Font();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private Minecraft() {
    }

    /** The one client instance. */
    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Opens a screen (initialising it at the GUI-scaled window size), or closes the open one with null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Queues a task for the client thread; it runs at the next {@link #runTasks()}. Safe from any thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Stand-in: runs the queued tasks on the calling thread (the client thread), including tasks they queue.
     *
     * @return how many tasks ran
     */
    public int runTasks() {
        int count = 0;
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
            count++;
        }
        return count;
    }
}
