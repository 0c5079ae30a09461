/*
 * Tests the storm barrage and the ultimate. Both need the active swords that summoned() creates,
 * and both are guarded by a shared cooldown shown on a boss bar. They are triggered by the
 * magicstorm and magicultimate commands, by the G and Tab key mappings through a client tick, and,
 * for the storm, by starting to sneak. The kakuninn command reports a self-check. Sword timers are
 * read from persistent data on level entities, and time only moves by explicit server ticks.
 */
package com.example.magicswordmod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class SkillsTest extends ModTest {
    private static final String ACTIVATED = "Skill activated!", NOT_READY = "The skill is not ready yet.",
            NOT_ACTIVE = "Summon the magic swords first.";

    private Monster monsterAt(double x) {
        Monster monster = new Monster(level);
        monster.m_6027_(x, 64, 0.5);
        level.m_7967_(monster);
        return monster;
    }

    /**
     * Distinct timer values among live swords; a one-element list means every sword shares that
     * timer.
     */
    private List<Integer> swordTimers() {
        return level.entities.stream().filter(e -> !e.removed && e.getPersistentData().m_128471_("MagicSword"))
                .map(e -> e.getPersistentData().m_128451_("MagicSwordTimer")).distinct().toList();
    }

    private long strikesOn(Monster monster) {
        // Counts real, not visual-only, bolts landing exactly on the monster's x and z.
        return level.entities.stream().filter(e -> e instanceof LightningBolt b && !b.visualOnly
                && b.m_20185_() == monster.m_20185_() && b.m_20189_() == monster.m_20189_()).count();
    }

    private static void press(int key) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Presses the first mapping bound to the key, then runs one client tick so the press is
        // handled; throws if no mapping uses the key.
        minecraft.keyMappings.stream().filter(k -> k.key == key).findFirst().orElseThrow().press();
        minecraft.tick();
    }

    @Test
    void stormCommandFiresOwnedArrowsHalvesEachSwordOnceAndShowsFiveSecondCooldown() {
        ServerPlayer owner = summoned();
        Monster monster = monsterAt(10.5);
        // One tick after summoning the timer is 1199. The storm halves it to 599 (29.95 s, shown
        // as 30s), and 20 ticks later 579 (28.95 s) shows as 29s, so seconds round up.
        assertEquals(List.of(1199), swordTimers());
        server.runCommand(owner, "magicstorm");
        tick(1);
        assertEquals(List.of(599), swordTimers());
        assertEquals("Magic Swords: 30s", bar(owner, "Magic Swords").name.getString());
        ServerBossEvent cooldown = bar(owner, "Skill Cooldown");
        // The storm's cooldown bar starts at 5 s, blue and full, reads 4s after 20 ticks and is
        // gone within 80 more.
        assertEquals("Skill Cooldown: 5s BLUE 1.0", cooldown.name.getString() + " " + cooldown.color + " " + cooldown.progress);
        boolean arrowReached = false;
        // Samples every tick, because a later single check could miss an arrow that has already
        // passed the monster; one arrow within 3 blocks at any tick is enough.
        for (int i = 0; i < 20; i++) {
            tick(1);
            arrowReached |= level.entities.stream().anyMatch(e -> e instanceof Arrow && e.m_20270_(monster) < 3);
        }
        assertTrue(arrowReached);
        List<Arrow> arrows = level.entities.stream().filter(Arrow.class::isInstance).map(Arrow.class::cast).toList();
        // Every arrow must be owned by the sword owner and be impossible to pick up.
        assertTrue(arrows.stream().allMatch(a -> a.m_19749_() == owner && a.f_36705_ == AbstractArrow.Pickup.DISALLOWED));
        assertEquals(List.of(579), swordTimers());
        assertEquals("Magic Swords: 29s", bar(owner, "Magic Swords").name.getString());
        assertEquals("Skill Cooldown: 4s", cooldown.name.getString());
        tick(80);
        assertNull(bar(owner, "Skill Cooldown"));
    }

    @Test
    void ultimateStrikesHostilesWithinTwentyAtOnceThenRepeatsWithThirteenSecondCooldown() {
        ServerPlayer owner = summoned();
        Monster near = monsterAt(18.5), far = monsterAt(25.5);
        server.runCommand(owner, "magicultimate");
        // One strike lands during the command itself, before any tick; the monster at 25.5 stays
        // outside the 20-block reach.
        assertEquals(1, strikesOn(near));
        assertEquals(0, strikesOn(far));
        tick(1);
        ServerBossEvent cooldown = bar(owner, "Skill Cooldown");
        assertEquals("Skill Cooldown: 13s BLUE 1.0", cooldown.name.getString() + " " + cooldown.color + " " + cooldown.progress);
        tick(40);
        assertTrue(strikesOn(near) > 5);
        assertEquals(0, strikesOn(far));
        assertEquals("Skill Cooldown: 11s", cooldown.name.getString());
        // The bar appears full after the first tick, and 40 more ticks bring it to 220 of the 260
        // cooldown ticks, shown as 11s.
        assertEquals(220 / 260f, cooldown.progress, 1e-6);
    }

    @Test
    void tabAndGKeysRunUltimateAndStormForTheLocalPlayer() {
        ServerPlayer idle = server.join();
        press(GLFW.GLFW_KEY_G);
        assertTrue(texts(idle.systemMessages).contains(NOT_ACTIVE));
        // A new server per case, so the only joined player is the one checked and no cooldown from
        // the earlier press carries over.
        server = new MinecraftServer();
        level = server.overworld;
        ServerPlayer owner = summoned();
        press(GLFW.GLFW_KEY_TAB);
        assertTrue(titles(owner).contains("Ultimate"));
        server = new MinecraftServer();
        level = server.overworld;
        owner = summoned();
        press(GLFW.GLFW_KEY_G);
        // G runs the storm for a summoner, so the titles are Awakening from the summon and then
        // Storm Barrage.
        assertEquals(List.of("Awakening", "Storm Barrage"), titles(owner));
    }

    @Test
    void kakuninnReportsSoundReflectionCountsAndVerdict() {
        ServerPlayer player = summoned();
        server.runCommand(player, "kakuninn");
        List<String> lines = texts(player.systemMessages);
        assertTrue(lines.contains("Sound: OK (magic_sword_mod:magic_summon)"));
        assertTrue(lines.contains("Reflection: OK (m_32684_ (SRG))"));
        for (String count : List.of(" Active boss bars: ", " Players on cooldown: ", " Cooldown bars: ")) {
            // Each count line must be its label followed by digits only; the label doubles as the
            // failure message.
            assertTrue(lines.stream().anyMatch(l -> l.startsWith(count) && l.substring(count.length()).matches("\\d+")), count);
        }
        // The verdict is the second-to-last line, so exactly one line follows it.
        assertEquals("All checks passed.", lines.get(lines.size() - 2));
    }

    @Test
    void eachSkillRefusesWithoutSwordsAndDuringTheOthersTimeThenReopens() {
        ServerPlayer idle = server.join(), owner = summoned();
        // Without swords, both skills are refused with the same message.
        server.runCommand(idle, "magicstorm");
        server.runCommand(idle, "magicultimate");
        assertEquals(2, Collections.frequency(texts(idle.systemMessages), NOT_ACTIVE));
        // Seven replies are expected. Storm accepted. Ultimate refused at once, refused again
        // after 119 ticks, accepted at 120. Storm then refused at once and after 259 more ticks,
        // accepted at 260. So a storm blocks the ultimate for 120 ticks, and an ultimate blocks
        // the storm for 260, matching its 13 s bar.
        server.runCommand(owner, "magicstorm");
        server.runCommand(owner, "magicultimate");
        tick(119);
        server.runCommand(owner, "magicultimate");
        tick(1);
        server.runCommand(owner, "magicultimate");
        server.runCommand(owner, "magicstorm");
        tick(259);
        server.runCommand(owner, "magicstorm");
        tick(1);
        server.runCommand(owner, "magicstorm");
        List<String> said = texts(owner.systemMessages);
        assertEquals(List.of(ACTIVATED, NOT_READY, NOT_READY, ACTIVATED, NOT_READY, NOT_READY, ACTIVATED), said.subList(said.size() - 7, said.size()));
        assertEquals(List.of("Awakening", "Storm Barrage", "Ultimate", "Storm Barrage"), titles(owner));
    }

    @Test
    void startingToSneakFiresTheStormOnlyOnceWhileHeld() {
        ServerPlayer owner = summoned();
        // Sneaking is read on the server tick: the first tick with crouching set fires the storm.
        owner.crouching = true;
        tick(1);
        assertEquals(List.of("Awakening", "Storm Barrage"), titles(owner));
        // Holding sneak for 150 more ticks neither fires again nor causes a refusal; only
        // releasing and sneaking again fires a second storm.
        tick(150);
        assertEquals(1, Collections.frequency(texts(owner.systemMessages), ACTIVATED));
        assertFalse(texts(owner.systemMessages).contains(NOT_READY));
        owner.crouching = false;
        tick(1);
        owner.crouching = true;
        tick(1);
        assertEquals(2, Collections.frequency(texts(owner.systemMessages), ACTIVATED));
    }
}
