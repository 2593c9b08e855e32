// Stand-in for the Paper API.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE, SKELETON, STRAY, HUSK, WITHER_SKELETON, EVOKER, VINDICATOR, WITCH, BLAZE, SPIDER, ENDERMAN, RAVAGER, WARDEN, ARMOR_STAND, PLAYER
}
