// Stand-in for the Paper API.
package org.bukkit;

public final class Color {
    /**
     * Components are ignored here; Bukkit keeps them and rejects values outside 0-255.
     */
    public static Color fromRGB(int red, int green, int blue) { return new Color(); }
}
