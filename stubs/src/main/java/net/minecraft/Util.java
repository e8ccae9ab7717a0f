// Stand-in for Minecraft 1.21.1 (not the real game): the platform helper, only its URI opening.
package net.minecraft;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/** Stand-in for Minecraft's utility class: gives the platform, which opens addresses. */
public final class Util {
    private Util() {
    }

    /** The operating system this runs on, from the {@code os.name} property. */
    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) {
            return OS.WINDOWS;
        }
        if (name.contains("mac")) {
            return OS.OSX;
        }
        if (name.contains("solaris") || name.contains("sunos")) {
            return OS.SOLARIS;
        }
        if (name.contains("linux") || name.contains("unix")) {
            return OS.LINUX;
        }
        return OS.UNKNOWN;
    }

    /** An operating system. Opening an address only prints it: there is no browser here. */
    public enum OS {
        LINUX,
        SOLARIS,
        WINDOWS,
        OSX,
        UNKNOWN;

        /** Opens the address: prints {@code Opening URI: <address>}. */
        public void openUri(URI uri) {
            System.out.println("Opening URI: " + uri);
        }

        /** Opens the address given as text; a malformed one is reported on standard error. */
        public void openUri(String uri) {
            try {
                openUri(new URI(uri));
            } catch (URISyntaxException e) {
                System.err.println("Couldn't open uri '" + uri + "': " + e.getMessage());
            }
        }
    }
}
