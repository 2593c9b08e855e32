// Stand-in for the Paper API: only what MelvaRix calls.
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
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < items.length && it.getAmount() > 0; s++) {
                    ItemStack o = items[s];
                    if (pass == 0 ? o == null || !o.isSimilar(it) : o != null) continue;
                    if (o == null) { o = items[s] = it.clone(); o.setAmount(0); }
                    int n = Math.min(it.getType().getMaxStackSize() - o.getAmount(), it.getAmount());
                    o.setAmount(o.getAmount() + Math.max(0, n));
                    it.setAmount(it.getAmount() - Math.max(0, n));
                }
            }
            if (it.getAmount() > 0) left.put(i, it);
        }
        return left;
    }

    public ItemStack[] getContents() { return items.clone(); }
    public void clear() { Arrays.fill(items, null); }
    public InventoryHolder getHolder() { return holder; }
}
