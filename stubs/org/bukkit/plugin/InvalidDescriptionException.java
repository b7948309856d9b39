// Stand-in for the Bukkit server API (org.bukkit.plugin.InvalidDescriptionException), for the console server only.
package org.bukkit.plugin;

/** Thrown when a plugin.yml is invalid. */
public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(Throwable cause, String message) {
        super(message, cause);
    }

    public InvalidDescriptionException(String message) {
        super(message);
    }
}
