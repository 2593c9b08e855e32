/*
 * Plays boss encounters through Host, which runs console lines, advances ticks and returns the
 * output printed since the last run. A boss stays frozen and invulnerable until a player comes
 * near; it then announces its affix and loot and summons minions. Other tests cover fight phases
 * with telegraphs, interrupts, enrage and music, and a slam that only hurts inside its warning
 * ring. The last shows that a rebuilt listener keeps the boss's affix and skips the intro.
 */
package com.melvarix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.function.Supplier;

import com.melvarix.listeners.BossEncounterListener;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BossEncounterTest {

    @TempDir
    File dir;

    @Test
    void bossWaitsFrozenThenIntroducesItselfAndSummons() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "op Steve", "as Steve melvarix spawn bone_summoner", "tp Steve 30 64 0");
        host.ticks(10);
        // Steve joined first and is entity 0, so index 1 is the boss.
        LivingEntity boss = (LivingEntity) host.server.getWorld("world").getEntities().get(1);
        assertFalse(boss.hasAI());
        assertTrue(boss.isInvulnerable());
        // With Steve at x 30 the encounter has not started.
        assertFalse(host.run().contains("title"));
        host.run("tp Steve 15 64 0");
        host.ticks(5);
        String out = host.run("entities");
        assertTrue(out.matches("(?s).*\\[Steve\\] title: ✧ Bone Summoner \\[(Vampiric|Stormcharged|Mirror Shield|Frenzied)\\] \\| Ready for battle\n.*"), out);
        assertTrue(out.contains("[Steve] ✦ Possible loot: BONE • Summoner's Lantern\n"), out);
        assertTrue(boss.hasAI());
        assertFalse(boss.isInvulnerable());
        // Splitting on the full-health minion pattern yields three pieces, so the list has exactly
        // two such entries.
        assertEquals(3, out.split("(ZOMBIE|SKELETON) 20.0/20.0").length, out);
    }

    @Test
    void fightHasPhasesTelegraphsInterruptsAndMusic() throws Exception {
        Host host = new Host(dir);
        // In the output and in attack commands, #2 is the second listed entity, the bruiser, which
        // is index 1 here.
        host.run("join Steve", "op Steve", "as Steve melvarix spawn iron_bruiser", "as Steve melvarix spawn void_magister", "tp Steve 10 64 0");
        List<Entity> all = host.server.getWorld("world").getEntities();
        Player steve = (Player) all.get(0);
        LivingEntity bruiser = (LivingEntity) all.get(1);
        host.ticks(5);
        // This first hit starts both bosses' music and interrupts the bruiser's wind-up.
        String start = host.run("attack Steve #2 50");
        assertTrue(start.contains("[Steve] sound: minecraft:music_disc.pigstep\n"), start);
        assertTrue(start.contains("[Steve] sound: minecraft:music_disc.otherside\n"), start);
        assertTrue(start.contains("[Steve] ✔ Interrupt successful!\n"), start);
        host.ticks(5);
        assertTrue(host.run().contains("[Steve] sound: ENTITY_ENDER_DRAGON_GROWL\n"));
        assertEquals(20, steve.getHealth());
        // the magister's arcane burst lands 1.5 s later; the interrupted bruiser's slam (5 more) does not
        String out = host.run("wait 2");
        // The burst costs 6 health, 20 down to 14, and adds blindness.
        assertEquals(14, steve.getHealth());
        assertTrue(steve.hasPotionEffect(PotionEffectType.BLINDNESS));
        assertFalse(out.contains("ENTITY_RAVAGER_ROAR"), out);
        host.run("attack Steve #2 15");
        host.ticks(5);
        // The second hit, 65 damage in all, enrages the bruiser; amplifier 1 means level II Speed
        // and Strength.
        assertTrue(host.run().contains("[Steve] ENRAGE • Iron Bruiser has entered a rage!\n"));
        assertEquals(1, bruiser.getPotionEffect(PotionEffectType.SPEED).getAmplifier());
        assertEquals(1, bruiser.getPotionEffect(PotionEffectType.STRENGTH).getAmplifier());
        steve.damage(1, bruiser);
        // The hit on Steve lifts the bruiser above 15 health exactly when the title in the first
        // output named the Vampiric affix.
        assertEquals(start.contains("Iron Bruiser [Vampiric]"), bruiser.getHealth() > 15);
        out = host.run("attack Steve #2 20");
        // The killing blow stops only the bruiser's track; the magister's keeps playing.
        assertTrue(out.contains("[Steve] sound stopped: minecraft:music_disc.pigstep\n"), out);
        assertFalse(out.contains("otherside"), out);
    }

    @Test
    void theSlamHitsOnlyInsideItsWarningRing() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "op Steve", "join Alex", "tp Alex 30 64 0", "as Steve melvarix spawn iron_bruiser", "tp Steve 10 64 0");
        host.ticks(5);
        // the ring of radius 3 is drawn around where Steve stood
        host.run("tp Steve 13.2 64 0", "tp Alex 12.5 64 0");
        assertTrue(host.run("wait 2").contains("ENTITY_RAVAGER_ROAR"));
        assertEquals("#1 PLAYER \"Steve\" 20.0/20.0 at 13.2 64.0 0.0\n#2 PLAYER \"Alex\" 15.0/20.0 at 12.5 64.0 0.0\n",
                host.run("entities").replaceAll("#[3-9].*\n", ""));
    }

    @Test
    void aRebuiltEncounterKeepsItsAffixAndDoesNotReplayTheIntro() throws Exception {
        Host host = new Host(dir);
        host.run("join Steve", "op Steve", "as Steve melvarix spawn iron_bruiser", "tp Steve 15 64 0");
        host.ticks(5);
        assertTrue(host.run().contains("title"));
        LivingEntity boss = (LivingEntity) host.server.getWorld("world").getEntities().get(1);
        // Snapshots three base attribute values to compare after the rebuild.
        Supplier<double[]> affixed = () -> new double[] {boss.getAttribute(Attribute.ATTACK_DAMAGE).getBaseValue(), boss.getAttribute(Attribute.ARMOR).getBaseValue(), boss.getAttribute(Attribute.ATTACK_SPEED).getBaseValue()};
        double[] before = affixed.get();
        // a fresh encounter state for the same living boss, as after its chunk reloads or the server restarts
        new BossEncounterListener((MelvaRixPlugin) host.server.getPluginManager().getPlugin("MelvaRix"));
        host.ticks(5);
        assertFalse(host.run().contains("title"));
        assertArrayEquals(before, affixed.get());
    }
}
