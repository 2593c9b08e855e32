/*
 * Turns &-prefixed color codes into chat colors; null becomes an empty string.
 */
package com.melvarix.util;

import org.bukkit.ChatColor;

public final class TextStyleUtil {

    private TextStyleUtil() {
    }

    public static String colorize(String text) {
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }
}
