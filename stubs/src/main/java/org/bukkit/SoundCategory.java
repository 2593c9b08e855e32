// Stand-in for the Paper API.
package org.bukkit;

/**
 * Only two of the real sound categories exist here.
 */
public enum SoundCategory {
    MASTER, MUSIC
}
