// Stand-in for the Paper API.
package org.bukkit.inventory;

import java.util.*;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    public final String title;

    public Inventory(InventoryHolder holder, int size, String title) { this.holder = holder; this.title = title; items = new ItemStack[size]; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack it = add[i].clone();
            for (int s = 0; s < 2 * items.length && it.getAmount() > 0; s++) {
                int k = s % items.length, n;
                if (s < items.length ? !it.isSimilar(items[k]) : items[k] != null) continue;
                if (items[k] == null) { items[k] = it.clone(); items[k].setAmount(0); }
                // Caps every stack at 64 whatever the material, unlike Bukkit, which uses each
                // item's max stack size.
                items[k].setAmount(items[k].getAmount() + (n = Math.max(0, Math.min(64 - items[k].getAmount(), it.getAmount()))));
                it.setAmount(it.getAmount() - n);
            }
            if (it.getAmount() > 0) left.put(i, it);
        }
        return left;
    }

    public ItemStack[] getContents() { return items.clone(); }
    public void clear() { Arrays.fill(items, null); }
    public InventoryHolder getHolder() { return holder; }
}
