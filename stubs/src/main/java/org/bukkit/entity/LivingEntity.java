// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.attribute.*;
import org.bukkit.event.entity.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.*;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity {
    private double health = 20;
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private boolean ai = true;
    private Player killer;
    private EntityDamageEvent lastCause;

    public LivingEntity(EntityType type, Location l, UUID id) { super(type, l, id); }
    public double getHealth() { return Math.min(health, max()); }
    private double max() { return getAttribute(Attribute.MAX_HEALTH).getValue(); }

    public void setHealth(double h) {
        if (h < 0 || h > max()) throw new IllegalArgumentException("Health must be between 0 and " + max() + ", not " + h);
        health = h;
        if (h == 0 && !dead) die();
    }

    public AttributeInstance getAttribute(Attribute a) { return attributes.computeIfAbsent(a, AttributeInstance::new); }

    public boolean addPotionEffect(PotionEffect e) {
        PotionEffect o = effects.get(e.getType());
        if (o == null || e.getAmplifier() > o.getAmplifier() || e.getAmplifier() == o.getAmplifier() && e.getDuration() > o.getDuration()) effects.put(e.getType(), e);
        return true;
    }

    public boolean hasPotionEffect(PotionEffectType t) { return effects.containsKey(t); }
    public PotionEffect getPotionEffect(PotionEffectType t) { return effects.get(t); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    public void tickEffects() {
        effects.replaceAll((t, e) -> e.getDuration() > 0 ? new PotionEffect(t, e.getDuration() - 1, e.getAmplifier()) : e);
        effects.values().removeIf(e -> e.getDuration() == 0);
    }

    public void setAI(boolean ai) { this.ai = ai; }
    public boolean hasAI() { return ai; }
    public void damage(double amount) { damage(amount, null); }

    public void damage(double amount, Entity source) {
        if (isInvulnerable() || isDead()) return;
        EntityDamageEvent e = source == null ? new EntityDamageEvent(this, amount) : new EntityDamageByEntityEvent(source, this, amount);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled() || isDead()) return;
        lastCause = e;
        if (source instanceof Player p) killer = p;
        // Armor and resistance do not lower the amount, because the stub's final damage equals the
        // raw damage.
        setHealth(Math.max(0, getHealth() - Math.max(0, e.getFinalDamage())));
    }

    private void die() {
        dead = true;
        List<ItemStack> drops = new ArrayList<>();
        if (this instanceof HumanEntity h) { drops.addAll(Arrays.stream(h.getInventory().getContents()).filter(Objects::nonNull).toList()); h.getInventory().clear(); h.closeInventory(); }
        Bukkit.getPluginManager().callEvent(this instanceof Player p ? new PlayerDeathEvent(p, drops) : new EntityDeathEvent(this, drops));
        StringJoiner j = new StringJoiner(", ");
        drops.forEach(i -> j.add(Server.item(i)));
        Bukkit.getServer().print("#" + getEntityId() + " " + getType() + " dropped: " + (drops.isEmpty() ? "nothing" : j));
        // Players come back at once in this stub, at 0 64 0 with full health and no effects, while
        // Paper keeps a dead player dead until respawn.
        if (!(this instanceof Player)) { remove(); return; }
        effects.clear(); health = max(); dead = false;
        teleport(new Location(getWorld(), 0, 64, 0));
        setVelocity(new Vector(0, 0, 0));
    }

    public Player getKiller() { return killer; }
    public EntityDamageEvent getLastDamageCause() { return lastCause; }
}
