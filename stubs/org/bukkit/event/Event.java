// Stand-in for the Bukkit server API (org.bukkit.event.Event), for the console server only.
package org.bukkit.event;

/** Base of all events. */
public abstract class Event {
    private final boolean async;

    public Event() { this(false); }

    public Event(boolean isAsync) { this.async = isAsync; }

    public String getEventName() { return getClass().getSimpleName(); }

    public final boolean isAsynchronous() { return async; }

    public abstract HandlerList getHandlers();

    /** Outcome of an event part (used by interaction events). */
    public enum Result { DENY, DEFAULT, ALLOW }
}
