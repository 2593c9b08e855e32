/*
 * Runs scripted boss fights for every mob the plugin's nexus mob manager reports as active. A
 * timer task fires every 5 ticks and, for each live boss, keeps an EncounterState keyed by entity
 * UUID. Each tick runs these steps in a fixed order: apply the affix once, hold the intro freeze,
 * record where players stand, fire the HP phase skills, drop arena runes, run the role behaviour,
 * replay battle music, and advance or start a telegraphed attack. Damage events feed back into
 * that state: a player's hit cancels a telegraph, and a vampiric boss heals when it deals damage.
 * Scoreboard tags keep the affix and the finished intro on the entity, so a state rebuilt for the
 * same boss picks them up again.
 */
package com.melvarix.listeners;

import com.melvarix.MelvaRixPlugin;
import com.melvarix.models.LootDrop;
import com.melvarix.models.NexusMob;
import com.melvarix.models.NexusMobType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class BossEncounterListener implements Listener {

    private final MelvaRixPlugin plugin;
    /**
     * Holds one state per boss UUID. Entries are created lazily in tickEncounters and dropped at
     * the end of any tick where the boss was not found alive, or on death. A plain HashMap is
     * enough because the runTaskTimer task and these entity events run on the server main thread.
     */
    private final Map<UUID, EncounterState> states = new HashMap<>();
    /**
     * Shared by the affix roll, the minion type choice and the minion spawn offsets.
     */
    private final Random random = new Random();
    /**
     * The prefix is joined with the affix enum name, giving for example melvarix_affix_FRENZIED,
     * and resolveAffix reads that exact string back.
     */
    private static final String AFFIX_TAG = "melvarix_affix_";
    /**
     * Set on the entity once the intro has played, so that a rebuilt state does not freeze the
     * boss again.
     */
    private static final String INTRO_TAG = "melvarix_intro_done";

    /**
     * Starts the encounter loop as soon as the listener is constructed, so encounters advance even
     * before any event fires.
     */
    public BossEncounterListener(MelvaRixPlugin plugin) {
        this.plugin = plugin;
        startEncounterTick();
    }

    /**
     * No initial delay and a 5-tick period, which is four runs a second at 20 ticks per second.
     * Per-run score steps such as kiteScore plus 2 can therefore add up to 8 a second.
     */
    private void startEncounterTick() {
        new BukkitRunnable() {
            @Override
            public void run() {
                tickEncounters();
            }
        }.runTaskTimer(plugin, 0L, 5L);
    }

    private void tickEncounters() {
        Set<UUID> alive = new HashSet<>();
        for (NexusMob nm : plugin.getNexusMobManager().getActiveNexusMobs()) {
            UUID id = nm.getEntityUUID();
            Entity raw = Bukkit.getEntity(id);
            // Bukkit.getEntity returns null for an unloaded entity, so the pattern test fails and
            // that UUID is left out of alive. Its state is then pruned at the end of the tick.
            if (!(raw instanceof LivingEntity boss) || !boss.isValid() || boss.isDead()) continue;
            alive.add(id);

            String typeId = nm.getTypeId();
            NexusMobType type = plugin.getConfigManager().getNexusMobType(typeId);
            // The UUID was already added to alive, so an existing state survives an unconfigured
            // type, but no encounter step runs for it.
            if (type == null) continue;

            // Role comes from substrings of the type id. Affix comes from an existing tag, or from
            // a fresh random roll if there is none.
            EncounterState state = states.computeIfAbsent(id, ignored -> new EncounterState(resolveRole(typeId), resolveAffix(boss)));
            if (!state.affixApplied) {
                // The tag stays on the entity, so a state rebuilt after an unload or a restart keeps the affix and does not stack it
                if (boss.addScoreboardTag(AFFIX_TAG + state.affix.name())) applyAffix(boss, state.affix);
                // Set to true even when addScoreboardTag returns false because the tag was already
                // present. In that case the attribute changes are already on the entity, and
                // applying them again would compound the multipliers.
                state.affixApplied = true;
            }

            // While the boss waits frozen for a player, every other step is skipped for this tick.
            if (!handleIntroFreeze(boss, type, state)) continue;
            updateMemory(boss, state);
            handlePhaseSkills(boss, type, state);
            handleArenaModifier(boss, state);
            handleRoleMicroBehavior(boss, state);
            handleBattleMusic(boss, type, state);
            // Runs last, so it sees any telegraph that onBossDamaged cancelled between ticks.
            tickTelegraphOrStartNew(boss, state);
        }
        // Also removes bosses that left without a death event, for example by unloading, so states
        // do not build up.
        states.keySet().removeIf(id -> !alive.contains(id));
    }

    /**
     * Returns true at once if the state flag or the entity tag shows the intro is done. Otherwise
     * it turns AI off, makes the boss invulnerable and zeroes its velocity again on every tick
     * until a player is within 20 blocks. On that tick it lifts the freeze, plays the intro and
     * returns true, so the other steps run in the same tick.
     */
    private boolean handleIntroFreeze(LivingEntity boss, NexusMobType type, EncounterState state) {
        if (state.introDone || boss.getScoreboardTags().contains(INTRO_TAG)) return true;

        // The search happens before the freeze, but its result is only checked afterwards. On the
        // tick a player arrives, the freeze is applied and then lifted straight away.
        Player nearest = findNearestPlayer(boss.getLocation(), 20);
        boss.setAI(false);
        boss.setInvulnerable(true);
        boss.setVelocity(new Vector(0, 0, 0));
        spawnIntroIdleEffect(boss.getLocation());

        if (nearest == null) return false;

        state.introDone = true;
        boss.addScoreboardTag(INTRO_TAG);
        boss.setAI(true);
        boss.setInvulnerable(false);
        playIntroScene(boss, type, state.affix);
        announceDropPreview(boss, type);
        return true;
    }

    private void playIntroScene(LivingEntity boss, NexusMobType type, Affix affix) {
        // Raised one block so the effects are centred on the body rather than the feet.
        Location l = boss.getLocation().add(0, 1.0, 0);
        World w = l.getWorld();
        if (w == null) return;
        w.spawnParticle(Particle.EXPLOSION_EMITTER, l, 1);
        w.spawnParticle(Particle.REVERSE_PORTAL, l, 60, 0.8, 1.0, 0.8, 0.08);
        w.spawnParticle(Particle.WITCH, l, 45, 0.7, 0.9, 0.7, 0.05);
        w.playSound(l, Sound.ENTITY_WARDEN_SONIC_BOOM, 0.7f, 0.8f);
        w.playSound(l, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.9f);

        for (Player p : w.getPlayers()) {
            // 1296 is 36 squared, so only players within 36 blocks see the title.
            if (p.getLocation().distanceSquared(boss.getLocation()) > 1296) continue;
            String bossName = plugin.getConfigManager().getMobDisplayName(p, type.getId());
            // The name is localized per player through the config manager, and the affix display
            // text sits in brackets after it.
            p.showTitle(Title.title(Component.text("§5✧ " + bossName + " §8[" + affix.display + "§8]"),
                Component.text("§7Ready for battle")));
        }
    }

    /**
     * Collects up to three drops in config order, using the custom item id or the material name. A
     * drop with neither is skipped and does not count toward the three. Each player within 36
     * blocks gets the names localized for them, or the raw id in white when no localized name is
     * returned.
     */
    private void announceDropPreview(LivingEntity boss, NexusMobType type) {
        List<String> preview = new ArrayList<>();
        for (LootDrop drop : type.getDrops()) {
            // Checked at the top of the loop, so the list stops at exactly three entries.
            if (preview.size() >= 3) break;
            if (drop.isCustomItemDrop()) {
                preview.add(drop.getCustomItemId());
            } else if (drop.getMaterial() != null) {
                preview.add(drop.getMaterial().name());
            }
        }
        if (preview.isEmpty()) return;
        for (Player p : boss.getWorld().getPlayers()) {
            if (p.getLocation().distanceSquared(boss.getLocation()) > 1296) continue;
            List<String> rendered = new ArrayList<>();
            for (String id : preview) {
                String localized = plugin.getCustomItemManager().getLocalizedDisplayName(p, id);
                rendered.add(localized != null ? localized : "§f" + id);
            }
            p.sendMessage(plugin.getConfigManager().getMessage(p, "loot-preview-header", new HashMap<>()) + String.join(" §8• §7", rendered));
        }
    }

    /**
     * Looks at players within 18 blocks. It sums their distances to the boss and counts pairs
     * standing within 4.5 blocks of each other, since 20.25 is 4.5 squared. Both scores rise by 2
     * or fall by 1 per tick and stay clamped to the range 0 to 100. With no players nearby, both
     * scores are left unchanged.
     */
    private void updateMemory(LivingEntity boss, EncounterState state) {
        List<Player> nearby = playersAround(boss.getLocation(), 18);
        if (nearby.isEmpty()) return;

        double distSum = 0;
        int clusteredPairs = 0;
        for (int i = 0; i < nearby.size(); i++) {
            Player player = nearby.get(i);
            distSum += player.getLocation().distance(boss.getLocation());
            // Starts at i + 1, so each pair is counted once. Three players all standing together
            // make 3 pairs.
            for (int j = i + 1; j < nearby.size(); j++) {
                if (player.getLocation().distanceSquared(nearby.get(j).getLocation()) <= 20.25D) {
                    clusteredPairs++;
                }
            }
        }

        double avgDist = distSum / nearby.size();
        // For example, players at 10 and 14 blocks average 12, which is above 11, so kiteScore
        // goes from 40 to 42. Two players at 8 and 10 average 9, which lowers it by 1.
        if (avgDist > 11) state.kiteScore = Math.min(100, state.kiteScore + 2); else state.kiteScore = Math.max(0, state.kiteScore - 1);
        // At least two close pairs are needed. Two players standing together make only one pair,
        // so clusterScore still falls.
        if (clusteredPairs >= 2) state.clusterScore = Math.min(100, state.clusterScore + 2); else state.clusterScore = Math.max(0, state.clusterScore - 1);
    }

    /**
     * Takes max health from the attribute, or from the configured type when the attribute is
     * absent. Each threshold fires once, guarded by its flag. A hit from 70 to 15 of 100 health
     * gives hpPct 15, so the 60 percent skill and the enrage both fire in this one call, in that
     * order.
     */
    private void handlePhaseSkills(LivingEntity boss, NexusMobType type, EncounterState state) {
        double maxHp = boss.getAttribute(Attribute.MAX_HEALTH) != null
            ? boss.getAttribute(Attribute.MAX_HEALTH).getValue()
            : Math.max(1.0, type.getMaxHealth());
        double hpPct = (boss.getHealth() / Math.max(1.0, maxHp)) * 100.0;

        if (!state.phase60 && hpPct <= 60.0) {
            state.phase60 = true;
            castRolePhaseSkill(boss, state.role, false);
            boss.getWorld().playSound(boss.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.7f, 1.3f);
        }

        if (!state.enraged && hpPct <= 20.0) {
            state.enraged = true;
            // An amplifier of 1 is level II, and 600 ticks last 30 seconds.
            boss.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 600, 1, false, false));
            boss.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 600, 1, false, false));
            castRolePhaseSkill(boss, state.role, true);
            boss.getWorld().spawnParticle(Particle.TRIAL_SPAWNER_DETECTION, boss.getLocation().add(0, 1, 0), 45, 0.8, 1.0, 0.8, 0.03);
            broadcastNearby(boss, "§c§lENRAGE §8• §f" + boss.getName() + " §7has entered a rage!");
        }
    }

    /**
     * Only spawns particles. The enrage flag just raises the counts, for example CASTER END_ROD
     * from 45 to 80. The shown roles are all covered by the switch.
     */
    private void castRolePhaseSkill(LivingEntity boss, Role role, boolean enrage) {
        Location l = boss.getLocation().add(0, 1.0, 0);
        World w = l.getWorld();
        if (w == null) return;

        switch (role) {
            case CASTER -> {
                w.spawnParticle(Particle.END_ROD, l, enrage ? 80 : 45, 0.7, 1.0, 0.7, 0.04);
                w.spawnParticle(Particle.ENCHANT, l, enrage ? 90 : 55, 0.9, 1.0, 0.9, 0.5);
            }
            case BRUISER -> {
                w.spawnParticle(Particle.ANGRY_VILLAGER, l, enrage ? 60 : 30, 0.6, 0.8, 0.6, 0.01);
                w.spawnParticle(Particle.CLOUD, l, enrage ? 70 : 40, 0.7, 0.8, 0.7, 0.06);
            }
            case CONTROLLER -> {
                w.spawnParticle(Particle.WAX_OFF, l, enrage ? 70 : 35, 0.8, 0.4, 0.8, 0.03);
                w.spawnParticle(Particle.REVERSE_PORTAL, l, enrage ? 55 : 30, 0.8, 0.7, 0.8, 0.12);
            }
            case SUMMONER -> {
                w.spawnParticle(Particle.SOUL_FIRE_FLAME, l, enrage ? 70 : 35, 0.8, 0.8, 0.8, 0.03);
                w.spawnParticle(Particle.WITCH, l, enrage ? 70 : 35, 0.8, 0.8, 0.8, 0.04);
            }
        }
    }

    /**
     * Uses a wall-clock cooldown of 15 seconds, or 10 seconds once enraged. lastArenaAt starts at
     * 0, so the first runes appear on the first tick after the intro. Six runes are placed on a
     * circle of radius 5.5 around the boss's current position, and each one explodes 30 ticks (1.5
     * seconds) later.
     */
    private void handleArenaModifier(LivingEntity boss, EncounterState state) {
        long now = System.currentTimeMillis();
        long cd = state.enraged ? 10_000L : 15_000L;
        if (now - state.lastArenaAt < cd) return;
        // The timestamp is written before the world check, so a null world still uses up the
        // cooldown.
        state.lastArenaAt = now;

        Location center = boss.getLocation();
        World w = center.getWorld();
        if (w == null) return;

        for (int i = 0; i < 6; i++) {
            // i / 6.0 places the runes at 0, 60, 120, 180, 240 and 300 degrees.
            double angle = (Math.PI * 2.0) * (i / 6.0);
            Location rune = center.clone().add(Math.cos(angle) * 5.5, 0.1, Math.sin(angle) * 5.5);
            w.spawnParticle(Particle.ENCHANT, rune, 30, 0.3, 0.05, 0.3, 0.25);
            w.spawnParticle(Particle.DUST, rune, 20, 0.3, 0.05, 0.3, 0.0, new Particle.DustOptions(Color.fromRGB(180, 80, 255), 1.2f));
            // The lambda captures the cloned rune location, so the blast lands where the rune was
            // drawn even if the boss has moved by then.
            Bukkit.getScheduler().runTaskLater(plugin, () -> explodeRune(rune, boss), 30L);
        }
        w.playSound(center, Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.7f, 1.1f);
    }

    /**
     * Each player within 2.8 blocks of the rune takes 4.5 damage credited to the boss and gets
     * Slowness II for 50 ticks.
     */
    private void explodeRune(Location rune, LivingEntity boss) {
        World w = rune.getWorld();
        if (w == null) return;
        w.spawnParticle(Particle.EXPLOSION, rune.clone().add(0, 0.2, 0), 1);
        w.spawnParticle(Particle.WITCH, rune, 35, 0.5, 0.2, 0.5, 0.08);
        for (Player player : playersAround(rune, 2.8)) {
            player.damage(4.5, boss);
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 50, 1, false, false));
        }
    }

    /**
     * Acts on the nearest player within 18 blocks. A CASTER backs away when that player is closer
     * than 6 blocks (36 is 6 squared). A CONTROLLER slows the player within 7 blocks (49 is 7
     * squared), and the short effect is renewed every tick while they stay in range. A SUMMONER
     * summons minions once more than 22 seconds have passed. A BRUISER does nothing here.
     */
    private void handleRoleMicroBehavior(LivingEntity boss, EncounterState state) {
        Player target = findNearestPlayer(boss.getLocation(), 18);
        if (target == null) return;

        switch (state.role) {
            case CASTER -> {
                if (target.getLocation().distanceSquared(boss.getLocation()) < 36.0D) {
                    // safeDirection falls back to a fixed x-axis push when the boss and the target
                    // stand on the same spot.
                    Vector back = safeDirection(boss.getLocation().toVector().subtract(target.getLocation().toVector()), 0.8);
                    // Replaces the vertical part after scaling, giving a small hop instead of a
                    // horizontal slide.
                    back.setY(0.2);
                    boss.setVelocity(back);
                }
            }
            case CONTROLLER -> {
                if (target.getLocation().distanceSquared(boss.getLocation()) <= 49.0D)
                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 35, 0, false, false));
            }
            case SUMMONER -> {
                // lastSummonAt starts at 0, so the first summon comes on the first tick with a
                // target.
                if (System.currentTimeMillis() - state.lastSummonAt > 22_000L) {
                    state.lastSummonAt = System.currentTimeMillis();
                    summonSupportMinions(boss);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Stops at once if the global toggle, which defaults to on, is off. The sound key is the
     * per-type key, or else the global default, and a blank key means no music. Radius, volume and
     * pitch check the per-type value, then the global value, then a hard default, and each has a
     * floor. Every player in range is replayed the sound once repeatMs has passed since their last
     * play.
     */
    private void handleBattleMusic(LivingEntity boss, NexusMobType type, EncounterState state) {
        if (!plugin.getConfig().getBoolean("effects.battle-music.enabled", true)) return;
        String basePath = "elite-mobs." + type.getId() + ".battle-music.";
        String soundKey = plugin.getConfig().getString(basePath + "sound", "");
        if (soundKey == null || soundKey.isBlank()) {
            soundKey = plugin.getConfig().getString("effects.battle-music.default-sound", "");
        }
        if (soundKey == null || soundKey.isBlank()) return;

        // A configured repeat-ms of 5000 is raised to 10000. A radius below 6, a volume below 0.05
        // or a pitch below 0.1 are raised in the same way.
        long repeatMs = Math.max(10_000L, plugin.getConfig().getLong("effects.battle-music.repeat-ms", 90_000L));
        double radius = Math.max(6.0, plugin.getConfig().getDouble(basePath + "radius", plugin.getConfig().getDouble("effects.battle-music.radius", 36.0)));
        float volume = (float) Math.max(0.05, plugin.getConfig().getDouble(basePath + "volume", plugin.getConfig().getDouble("effects.battle-music.volume", 0.95)));
        float pitch = (float) Math.max(0.1, plugin.getConfig().getDouble(basePath + "pitch", plugin.getConfig().getDouble("effects.battle-music.pitch", 1.0)));
        long now = System.currentTimeMillis();

        for (Player player : playersAround(boss.getLocation(), radius)) {
            // A player with no entry defaults to 0, so they hear the music on the first tick they
            // come in range. The map grows by one entry for each player and lasts as long as the
            // state.
            long last = state.musicLastPlayed.getOrDefault(player.getUniqueId(), 0L);
            if (now - last < repeatMs) continue;
            // The String overload lets the key name any sound, including ones not in the Sound
            // enum, and SoundCategory.MUSIC is the same category onBossDeath stops.
            player.playSound(player.getLocation(), soundKey, SoundCategory.MUSIC, volume, pitch);
            state.musicLastPlayed.put(player.getUniqueId(), now);
        }
    }

    private void summonSupportMinions(LivingEntity boss) {
        World w = boss.getWorld();
        for (int i = 0; i < 2; i++) {
            double ox = (random.nextDouble() - 0.5) * 4.0;
            double oz = (random.nextDouble() - 0.5) * 4.0;
            Location l = boss.getLocation().clone().add(ox, 0, oz);
            EntityType minion = random.nextBoolean() ? EntityType.ZOMBIE : EntityType.SKELETON;
            Entity e = w.spawnEntity(l, minion);
            if (e instanceof LivingEntity living) {
                living.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 400, 0, false, false));
            }
            // add changes l itself. That is harmless because l is not used again, and it puts the
            // portal effect one block above the spawn point.
            w.spawnParticle(Particle.PORTAL, l.add(0, 1, 0), 30, 0.3, 0.6, 0.3, 0.08);
        }
        w.playSound(boss.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.0f);
    }

    /**
     * Runs a two-state cycle. While telegraphing, it redraws the ring every tick and, once the end
     * time passes, resolves the attack and stamps lastCastAt. Otherwise, after a cooldown of 7
     * seconds (4.5 seconds when enraged), it targets the nearest player within 24 blocks and opens
     * a 1.5-second wind-up. For example, a cast ending at t = 0 allows the next wind-up from 7000
     * ms, with the hit at 8500 ms.
     */
    private void tickTelegraphOrStartNew(LivingEntity boss, EncounterState state) {
        long now = System.currentTimeMillis();
        if (state.telegraphing) {
            drawTelegraph(state);
            if (now >= state.telegraphEndsAt) {
                if (!state.interrupted) executeAttack(boss, state);
                state.telegraphing = false;
                state.interrupted = false;
                state.lastCastAt = now;
            }
            return;
        }

        long cooldown = state.enraged ? 4_500L : 7_000L;
        if (now - state.lastCastAt < cooldown) return;

        Player target = findNearestPlayer(boss.getLocation(), 24);
        if (target == null) return;

        state.nextAttack = chooseAttack(state);
        // A clone fixes the ring where the target stood when the wind-up began, so players can
        // step out of it before it resolves.
        state.telegraphCenter = target.getLocation().clone();
        state.telegraphRadius = switch (state.nextAttack) {
            case ARCANE_BURST -> 4.6;
            case DASH_SLAM -> 3.0;
            case GRAVITY_WELL -> 5.2;
            case SUMMON_RITUAL -> 4.0;
        };
        state.telegraphing = true;
        // Clears any interrupted flag left set by onBossDamaged after an earlier cancelled
        // telegraph.
        state.interrupted = false;
        state.telegraphEndsAt = now + 1_500L;
        boss.getWorld().playSound(boss.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 0.7f, 1.3f);
    }

    /**
     * A player-behaviour score overrides the role when it leads the other by more than 10. With
     * kite 40 and cluster 25 the result is DASH_SLAM for any role. With kite 30 and cluster 25
     * neither leads by more than 10, so the role default is used.
     */
    private AttackType chooseAttack(EncounterState state) {
        if (state.kiteScore > state.clusterScore + 10) return AttackType.DASH_SLAM;
        if (state.clusterScore > state.kiteScore + 10) return AttackType.ARCANE_BURST;
        return switch (state.role) {
            case CASTER -> AttackType.ARCANE_BURST;
            case BRUISER -> AttackType.DASH_SLAM;
            case CONTROLLER -> AttackType.GRAVITY_WELL;
            case SUMMONER -> AttackType.SUMMON_RITUAL;
        };
    }

    /**
     * Places 30 points, one every 12 degrees, on the ring 0.1 above the locked centre, with two
     * particles at each point.
     */
    private void drawTelegraph(EncounterState state) {
        Location c = state.telegraphCenter;
        World w = c.getWorld();
        if (w == null) return;
        for (int deg = 0; deg < 360; deg += 12) {
            double rad = Math.toRadians(deg);
            double x = Math.cos(rad) * state.telegraphRadius;
            double z = Math.sin(rad) * state.telegraphRadius;
            Location p = c.clone().add(x, 0.1, z);
            w.spawnParticle(Particle.DUST, p, 1, 0, 0, 0, 0, new Particle.DustOptions(Color.fromRGB(255, 80, 120), 1.1f));
            w.spawnParticle(Particle.END_ROD, p, 1, 0, 0, 0, 0);
        }
    }

    private Vector safeDirection(Vector direction, double magnitude) {
        // Prevent NaN/Infinite vectors when direction length is near zero.
        if (direction.lengthSquared() < 1.0E-6) {
            return new Vector(magnitude, 0, 0);
        }
        return direction.normalize().multiply(magnitude);
    }

    /**
     * Resolves at the locked telegraph centre. ARCANE_BURST deals 6 damage and 40 ticks of
     * blindness inside the ring. DASH_SLAM throws the boss at the nearest player within 20 blocks,
     * then damages the ring's occupants and knocks them outward. GRAVITY_WELL pulls players toward
     * the centre, slows them and deals 3.5 damage. SUMMON_RITUAL summons next to the boss, not at
     * the ring.
     */
    private void executeAttack(LivingEntity boss, EncounterState state) {
        Location c = state.telegraphCenter;
        World w = c.getWorld();
        if (w == null) return;

        switch (state.nextAttack) {
            case ARCANE_BURST -> {
                w.spawnParticle(Particle.EXPLOSION_EMITTER, c.clone().add(0, 0.3, 0), 1);
                for (Player p : playersAround(c, state.telegraphRadius)) {
                    p.damage(6.0, boss);
                    p.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 0, false, false));
                }
                w.playSound(c, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.8f);
            }
            case DASH_SLAM -> {
                Player target = findNearestPlayer(boss.getLocation(), 20);
                if (target != null) {
                    Vector direction = target.getLocation().toVector().subtract(boss.getLocation().toVector());
                    // Only set velocity if direction is valid (> 0.0001 length)
                    if (direction.lengthSquared() > 0.0001) {
                        Vector dash = direction.normalize().multiply(1.35);
                        // setY replaces the vertical part after scaling, so a target above or
                        // below the boss shortens the horizontal lunge.
                        dash.setY(0.25);
                        boss.setVelocity(dash);
                    } else {
                        // Boss is too close or on same position as target, just stay still
                        plugin.getLogger().warning("Boss " + boss.getName() + " is too close to target for DASH_SLAM, skipping velocity set.");
                        boss.setVelocity(new Vector(0, 0, 0));
                    }
                }
                w.spawnParticle(Particle.CLOUD, c, 45, 0.7, 0.3, 0.7, 0.05);
                // The damage uses the ring at the locked centre, not the spot where the boss lands
                // after its lunge.
                for (Player p : playersAround(c, state.telegraphRadius)) {
                    p.damage(5.0, boss);
                    Vector kb = safeDirection(p.getLocation().toVector().subtract(c.toVector()), 1.1);
                    kb.setY(0.45);
                    p.setVelocity(kb);
                }
                w.playSound(c, Sound.ENTITY_RAVAGER_ROAR, 1.0f, 1.0f);
            }
            case GRAVITY_WELL -> {
                w.spawnParticle(Particle.REVERSE_PORTAL, c, 80, 0.8, 0.4, 0.8, 0.08);
                for (Player p : playersAround(c, state.telegraphRadius)) {
                    Vector pull = safeDirection(c.toVector().subtract(p.getLocation().toVector()), 0.9);
                    pull.setY(0.12);
                    // The pull is added to the player's current velocity rather than replacing it,
                    // so it combines with their own movement.
                    p.setVelocity(p.getVelocity().add(pull));
                    p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 1, false, false));
                    p.damage(3.5, boss);
                }
                w.playSound(c, Sound.BLOCK_PORTAL_TRIGGER, 1.0f, 0.7f);
            }
            case SUMMON_RITUAL -> {
                summonSupportMinions(boss);
                w.spawnParticle(Particle.SOUL, c, 40, 0.8, 0.8, 0.8, 0.05);
                w.playSound(c, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.1f);
            }
        }
    }

    /**
     * Makes permanent changes to base values. VAMPIRIC multiplies attack damage by 1.12, so 10
     * becomes 11.2, and the heal on hit comes from onBossDealsDamage. STORMCHARGED gives endless
     * Speed I, MIRROR_SHIELD adds 4 armour and FRENZIED multiplies attack speed by 1.25. A boss
     * without the needed attribute is left as it is.
     */
    private void applyAffix(LivingEntity boss, Affix affix) {
        switch (affix) {
            case VAMPIRIC -> {
                if (boss.getAttribute(Attribute.ATTACK_DAMAGE) != null)
                    boss.getAttribute(Attribute.ATTACK_DAMAGE).setBaseValue(boss.getAttribute(Attribute.ATTACK_DAMAGE).getBaseValue() * 1.12);
            }
            case STORMCHARGED -> boss.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 0, false, false));
            case MIRROR_SHIELD -> {
                if (boss.getAttribute(Attribute.ARMOR) != null)
                    boss.getAttribute(Attribute.ARMOR).setBaseValue(boss.getAttribute(Attribute.ARMOR).getBaseValue() + 4.0);
            }
            case FRENZIED -> {
                if (boss.getAttribute(Attribute.ATTACK_SPEED) != null)
                    boss.getAttribute(Attribute.ATTACK_SPEED).setBaseValue(boss.getAttribute(Attribute.ATTACK_SPEED).getBaseValue() * 1.25);
            }
        }
    }

    /**
     * MONITOR priority with ignoreCancelled means it only reacts to hits that went through. The
     * indicator count is the final damage rounded and clamped to 2 through 10, so 0.4 gives 2, 6.6
     * gives 7 and 15 gives 10.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBossDamaged(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof LivingEntity boss)) return;
        if (!plugin.getNexusMobManager().isNexusMob(boss)) return;

        EncounterState state = states.get(boss.getUniqueId());
        double dmg = event.getFinalDamage();
        Location l = boss.getLocation().add(0, 1.2, 0);
        boss.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, l, Math.min(10, Math.max(2, (int) Math.round(dmg))), 0.35, 0.35, 0.35, 0.02);
        if (dmg >= 8.0) {
            boss.getWorld().spawnParticle(Particle.CRIT, l, 20, 0.45, 0.45, 0.45, 0.08);
            boss.getWorld().playSound(l, Sound.ENTITY_PLAYER_ATTACK_CRIT, 0.8f, 1.1f);
        }

        // Only a direct Player damager counts. A projectile hit reports the projectile as the
        // damager, so arrows do not interrupt.
        if (state != null && state.telegraphing && event.getDamager() instanceof Player p) {
            state.interrupted = true;
            state.telegraphing = false;
            // Restarts the full cast cooldown from the moment of the interrupt, as if the attack
            // had resolved.
            state.lastCastAt = System.currentTimeMillis();
            // Amplifier 10 for 40 ticks is a very high slowness that all but stops the boss for 2
            // seconds.
            boss.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 10, false, false));
            boss.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, boss.getLocation().add(0, 1.2, 0), 30, 0.5, 0.5, 0.5, 0.09);
            p.sendMessage("§a✔ §fInterrupt successful!");
        }
    }

    /**
     * Heals a VAMPIRIC boss, when it is the direct damager, by 20 percent of the final damage, at
     * least 0.8 and capped at max health. A 10-damage hit heals 2, and a 2-damage hit heals 0.8.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBossDealsDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof LivingEntity boss)) return;
        if (!plugin.getNexusMobManager().isNexusMob(boss)) return;
        EncounterState state = states.get(boss.getUniqueId());
        if (state == null || state.affix != Affix.VAMPIRIC) return;

        if (boss.getAttribute(Attribute.MAX_HEALTH) == null) return;
        double max = boss.getAttribute(Attribute.MAX_HEALTH).getValue();
        double healed = Math.min(max, boss.getHealth() + Math.max(0.8, event.getFinalDamage() * 0.2));
        boss.setHealth(healed);
        boss.getWorld().spawnParticle(Particle.HEART, boss.getLocation().add(0, 1.2, 0), 3, 0.2, 0.2, 0.2, 0.0);
    }

    /**
     * Only entities that had a state go further. The sound key is found the same way as in
     * handleBattleMusic, but without its global enabled check. The music is then stopped for
     * players within 48 blocks, since 2304 is 48 squared.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onBossDeath(EntityDeathEvent event) {
        UUID id = event.getEntity().getUniqueId();
        EncounterState state = states.remove(id);
        if (state == null) return;

        // The type id is read from the entity through the manager, because EncounterState does not
        // store it.
        String typeId = plugin.getNexusMobManager().getNexusMobTypeId(event.getEntity());
        if (typeId == null) return;
        String soundKey = plugin.getConfig().getString("elite-mobs." + typeId + ".battle-music.sound", "");
        if (soundKey == null || soundKey.isBlank()) {
            soundKey = plugin.getConfig().getString("effects.battle-music.default-sound", "");
        }
        if (soundKey == null || soundKey.isBlank()) return;
        for (Player p : event.getEntity().getWorld().getPlayers()) {
            if (p.getLocation().distanceSquared(event.getEntity().getLocation()) > 2304.0) continue;
            p.stopSound(soundKey, SoundCategory.MUSIC);
        }
    }


    /**
     * A small shimmer redrawn on each tick the boss waits frozen in handleIntroFreeze.
     */
    private void spawnIntroIdleEffect(Location loc) {
        World w = loc.getWorld();
        if (w == null) return;
        Location c = loc.clone().add(0, 1.0, 0);
        w.spawnParticle(Particle.ENCHANT, c, 7, 0.4, 0.7, 0.4, 0.1);
        w.spawnParticle(Particle.END_ROD, c, 2, 0.25, 0.35, 0.25, 0.0);
    }

    /**
     * The boundary is inclusive, and dead or offline players are skipped. It calls the centre's
     * world directly, without the null check other methods make.
     */
    private List<Player> playersAround(Location center, double radius) {
        List<Player> list = new ArrayList<>();
        double sq = radius * radius;
        for (Player p : center.getWorld().getPlayers()) {
            if (!p.isOnline() || p.isDead()) continue;
            if (p.getLocation().distanceSquared(center) <= sq) list.add(p);
        }
        return list;
    }

    /**
     * best starts at radius squared and the test is <=, so a player exactly at the radius
     * qualifies, and on a tie the later player in the world list wins. Returns null when nobody is
     * in range.
     */
    private Player findNearestPlayer(Location center, double radius) {
        Player nearest = null;
        double best = radius * radius;
        for (Player p : center.getWorld().getPlayers()) {
            if (!p.isOnline() || p.isDead()) continue;
            double d = p.getLocation().distanceSquared(center);
            if (d <= best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    private void broadcastNearby(LivingEntity boss, String msg) {
        for (Player p : playersAround(boss.getLocation(), 40)) p.sendMessage(msg);
    }

    /**
     * Checks the lowercased id for substrings in this order, and the first match wins. For
     * example, frost_magister matches magister first and becomes CASTER, not CONTROLLER. A null id
     * or one that matches nothing becomes BRUISER.
     */
    private Role resolveRole(String typeId) {
        String id = typeId == null ? "" : typeId.toLowerCase(Locale.ROOT);
        if (id.contains("magister") || id.contains("arcane") || id.contains("void") || id.contains("sky")) return Role.CASTER;
        if (id.contains("warden") || id.contains("crawler") || id.contains("sand") || id.contains("frost")) return Role.CONTROLLER;
        if (id.contains("summon") || id.contains("soul") || id.contains("bone")) return Role.SUMMONER;
        return Role.BRUISER;
    }

    /**
     * An existing affix tag wins, so a rebuilt state keeps the affix the boss already has.
     * Otherwise each affix has a 25 percent chance from a roll of 0 to 99.
     */
    private Affix resolveAffix(LivingEntity boss) {
        for (Affix affix : Affix.values()) {
            if (boss.getScoreboardTags().contains(AFFIX_TAG + affix.name())) return affix;
        }
        int roll = random.nextInt(100);
        if (roll < 25) return Affix.VAMPIRIC;
        if (roll < 50) return Affix.STORMCHARGED;
        if (roll < 75) return Affix.MIRROR_SHIELD;
        return Affix.FRENZIED;
    }

    /**
     * Role picks the phase visuals, the micro behaviour and the default attack in chooseAttack.
     */
    private enum Role { CASTER, BRUISER, CONTROLLER, SUMMONER }
    private enum AttackType { ARCANE_BURST, DASH_SLAM, GRAVITY_WELL, SUMMON_RITUAL }
    /**
     * display is the text shown in brackets in the intro title.
     */
    private enum Affix {
        VAMPIRIC("Vampiric"),
        STORMCHARGED("Stormcharged"),
        MIRROR_SHIELD("Mirror Shield"),
        FRENZIED("Frenzied");

        private final String display;
        Affix(String display) { this.display = display; }
    }

    /**
     * Mutable state for one boss, created in tickEncounters and changed only by this listener's
     * tick and event handlers.
     */
    private static class EncounterState {
        private final Role role;
        private final Affix affix;
        private boolean introDone;
        private boolean phase60;
        private boolean enraged;
        private boolean affixApplied;
        /**
         * kiteScore and clusterScore stay within 0 to 100, and chooseAttack compares them.
         */
        private int kiteScore;
        private int clusterScore;
        private boolean telegraphing;
        private boolean interrupted;
        /**
         * An absolute time in System.currentTimeMillis, set 1500 ms after the wind-up starts.
         */
        private long telegraphEndsAt;
        /**
         * Starts at 0, so the first telegraph can begin on the first tick after the intro if a
         * target is in range.
         */
        private long lastCastAt = 0L;
        private long lastArenaAt = 0L;
        private long lastSummonAt = 0L;
        /**
         * Stays null until the first telegraph. drawTelegraph and executeAttack only run while
         * telegraphing is true, and that flag is set after the centre is assigned.
         */
        private Location telegraphCenter = null;
        private double telegraphRadius = 0.0;
        private AttackType nextAttack = AttackType.ARCANE_BURST;
        /**
         * Last play time for each player's UUID, used to space out music replays.
         */
        private final Map<UUID, Long> musicLastPlayed = new HashMap<>();

        private EncounterState(Role role, Affix affix) {
            this.role = role;
            this.affix = affix;
        }
    }
}
