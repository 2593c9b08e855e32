// Stand-in for the Paper API: only what MelvaRix calls.
package org.bukkit.event;

public abstract class Event {
}
