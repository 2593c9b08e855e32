// Stand-in for the Paper API: only what MelvaRix calls.
package org.bukkit;

public enum SoundCategory {
    MASTER, MUSIC
}
