/*
 * Tests the awakened sword's life cycle. Tossing it spends the sword and summons 20 tagged swords
 * plus one anchor. It also grants flight, two buffs, a timed boss bar, a sound, an advancement,
 * and a title for players within range. The swords kill monsters, gather on the owner's snowball
 * and last 1200 ticks. After that the sword comes back and a 200-tick cooldown bar runs until
 * Ready is shown. Leaving or changing dimension ends the swords early, and the owner takes no
 * damage while the sword bar shows.
 */
package com.example.magicswordmod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.example.magicswordmod.item.ModItems;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SwordsTest extends ModTest {
    /**
     * Live entities whose persistent data has the given flag set.
     */
    private List<Entity> tagged(String tag) {
        return level.entities.stream().filter(e -> !e.removed && e.getPersistentData().m_128471_(tag)).toList();
    }

    /**
     * Name and colour of the first bar whose name starts with the text, or null if there is none.
     */
    private static String shown(ServerPlayer player, String nameStart) {
        ServerBossEvent b = bar(player, nameStart);
        return b == null ? null : b.name.getString() + " " + b.color;
    }

    private static boolean hasSword(ServerPlayer player) {
        return player.m_150109_().m_36063_(new ItemStack(ModItems.AWAKENED_SWORD.get()));
    }

    private static boolean stopSoundSent(ServerPlayer player) {
        return player.f_8906_.sent.stream().anyMatch(ClientboundStopSoundPacket.class::isInstance);
    }

    @Test
    void tossingTheSwordSummonsSwordsAnchorBuffsBarSoundTitleAndAdvancement() {
        ServerPlayer owner = holding(ModItems.AWAKENED_SWORD.get(), 1), near = server.join(), far = server.join();
        // Bystanders at x 60.5 and 100.5: the Awakening title reaches the first but not the
        // second.
        near.m_6027_(60.5, 64, 0.5);
        far.m_6027_(100.5, 64, 0.5);
        owner.toss();
        tick(1);
        assertFalse(hasSword(owner));
        assertEquals(20, tagged("MagicSword").size());
        assertEquals(1, tagged("MagicRedstoneAnchor").size());
        assertTrue(owner.m_150110_().f_35936_);
        // Both buffs are checked at amplifier 4.
        assertEquals(4, owner.m_21124_(MobEffects.f_19596_).m_19564_());
        assertEquals(4, owner.m_21124_(MobEffects.f_19600_).m_19564_());
        assertEquals("Magic Swords: 60s PURPLE", shown(owner, "Magic Swords"));
        assertTrue(level.sounds.stream().anyMatch(s -> s.event() == MagicSwordMod.MAGIC_SUMMON_SOUND.get()));
        assertTrue(titles(near).contains("Awakening"));
        assertFalse(titles(far).contains("Awakening"));
        Advancement awakening = server.m_129889_().m_136041_(new ResourceLocation("magic_sword_mod", "awakening"));
        assertTrue(owner.m_8960_().m_135996_(awakening).m_8193_());
    }

    @Test
    void swordsKillANearbyMonsterThenVanishIntoACooldownEndingReady() {
        ServerPlayer owner = summoned();
        Monster monster = new Monster(level);
        monster.m_6027_(6.5, 64, 0.5);
        level.m_7967_(monster);
        tick(10);
        assertFalse(monster.m_6084_());
        // 1 + 10 + 1188 = 1199 ticks since the toss, so the bar reads 1s in red. At 1200 the
        // swords vanish: the sword returns, flight ends, an effect is applied, the sound is
        // stopped, and a 10 s red cooldown bar replaces the sword bar.
        tick(1188);
        assertEquals("Magic Swords: 1s RED", shown(owner, "Magic Swords"));
        tick(1);
        assertTrue(hasSword(owner));
        assertFalse(owner.m_150110_().f_35936_);
        assertNotNull(owner.m_21124_(MobEffects.f_19591_));
        assertTrue(stopSoundSent(owner));
        assertTrue(titles(owner).contains("Swords Vanished"));
        assertNull(bar(owner, "Magic Swords"));
        assertEquals("Cooldown: 10s RED", shown(owner, "Cooldown"));
        // The cooldown runs 200 ticks: no Ready after 199, then Ready with the bar gone at 200.
        tick(199);
        assertFalse(titles(owner).contains("Ready"));
        tick(1);
        assertTrue(titles(owner).contains("Ready"));
        assertNull(bar(owner, "Cooldown"));
    }

    @Test
    void ownersSnowballDrawsTheSwordsAndItsHitStrikesThreeBoltsAndARune() {
        ServerPlayer owner = summoned();
        Snowball snowball = new Snowball(level);
        snowball.m_5602_(owner);
        snowball.m_6027_(4, 66, 0.5);
        // Thrown from (4, 66, 0.5) at 0.5 blocks per tick along x; within three ticks every sword
        // is within 1.5 blocks of it.
        snowball.m_20256_(new Vec3(0.5, 0, 0));
        level.m_7967_(snowball);
        tick(3);
        assertTrue(tagged("MagicSword").stream().allMatch(s -> s.m_20270_(snowball) < 1.5));
        long before = level.entities.stream().filter(LightningBolt.class::isInstance).count();
        // Bolts present before the hit are skipped. The hit must add three within 1.25 of (20, 0)
        // in x and z, plus rune blocks on a ring three blocks out at y 64.
        snowball.hit(new Vec3(20, 64, 0));
        List<Entity> bolts = level.entities.stream().filter(LightningBolt.class::isInstance).skip(before).toList();
        assertEquals(3, bolts.size());
        assertTrue(bolts.stream().allMatch(b -> Math.abs(b.m_20185_() - 20) <= 1.25 && Math.abs(b.m_20189_()) <= 1.25));
        for (BlockPos pos : List.of(new BlockPos(23, 64, 0), new BlockPos(20, 64, 3), new BlockPos(17, 64, 0), new BlockPos(20, 64, -3))) {
            assertTrue(level.m_8055_(pos).m_60713_(Blocks.f_50141_), pos.toString());
        }
    }

    @Test
    void leavingOrChangingDimensionClearsThatOwnersBarsFlightAnchorAndSwords() {
        ServerPlayer leaver = summoned(), traveller = summoned();
        // The counts still show one set of 20 swords and one anchor, so leaving removes only the
        // leaver's set. Leaving also returns the sword, drops all bars, ends flight and stops the
        // sound. Changing dimension does the same and removes the remaining set.
        server.leave(leaver);
        assertTrue(hasSword(leaver));
        assertEquals(List.of(), List.copyOf(leaver.bossBars));
        assertFalse(leaver.m_150110_().f_35936_);
        assertTrue(stopSoundSent(leaver));
        assertEquals(20, tagged("MagicSword").size());
        assertEquals(1, tagged("MagicRedstoneAnchor").size());
        server.changeDimension(traveller, server.nether);
        assertTrue(hasSword(traveller));
        assertEquals(List.of(), List.copyOf(traveller.bossBars));
        assertFalse(traveller.m_150110_().f_35936_);
        assertTrue(stopSoundSent(traveller));
        assertEquals(List.of(), tagged("MagicSword"));
        assertEquals(List.of(), tagged("MagicRedstoneAnchor"));
    }

    @Test
    void swordComesBackAsADropAtAnOwnerWithAFullInventory() {
        ServerPlayer owner = summoned();
        // All 36 main slots are full, so at 1200 ticks the sword comes back as a drop inside the
        // owner's box.
        for (int i = 0; i < 36; i++) owner.m_150109_().items.set(i, new ItemStack(Items.f_42153_, 64));
        tick(1199);
        assertTrue(titles(owner).contains("Swords Vanished"));
        assertEquals(1, level.m_45976_(ItemEntity.class, owner.m_20191_()).stream().filter(i -> i.m_32055_().m_150930_(ModItems.AWAKENED_SWORD.get())).count());
    }

    @Test
    void tossDuringCooldownIsRefusedWithSecondsLeftAndTheSwordComesBack() {
        ServerPlayer owner = summoned();
        // After 1 + 1254 = 1255 ticks the swords went at 1200, so 145 of the 200 cooldown ticks
        // remain, shown rounded up as 8s. The toss is refused and the sword returned; after 145
        // more ticks a toss summons again.
        tick(1254);
        owner.toss();
        assertTrue(texts(owner.actionBar).contains("Magic swords are on cooldown: 8s left"));
        assertTrue(hasSword(owner));
        assertEquals(List.of(), tagged("MagicSword"));
        tick(145);
        owner.toss();
        assertEquals(20, tagged("MagicSword").size());
    }

    @Test
    void ownerIsUnhurtWhileTheSwordBarShowsAndHurtOnceItIsGone() {
        ServerPlayer owner = summoned();
        // At 1199 ticks the sword bar still shows and 5 damage leaves health at 20; at 1200 it is
        // gone and the same hit takes health to 15.
        tick(1198);
        owner.m_6469_(owner.m_269291_().m_269425_(), 5);
        assertEquals(20, owner.health);
        tick(1);
        owner.m_6469_(owner.m_269291_().m_269425_(), 5);
        assertEquals(15, owner.health);
    }

    @Test
    void swordBarTurnsYellowAtFortySecondsAndRedAtFifteen() {
        ServerPlayer owner = summoned();
        // Shown seconds are the remaining ticks (1200 minus ticks since the toss) over 20, rounded
        // up. At 399 ticks, 801 remain: 41s, purple. At 400, 800 remain: 40s, yellow. At 898, 302
        // remain: 16s. At 900, 300 remain: 15s, red.
        tick(398);
        assertEquals("Magic Swords: 41s PURPLE", shown(owner, "Magic Swords"));
        tick(1);
        assertEquals("Magic Swords: 40s YELLOW", shown(owner, "Magic Swords"));
        tick(499);
        assertEquals("Magic Swords: 16s YELLOW", shown(owner, "Magic Swords"));
        tick(1);
        assertEquals("Magic Swords: 15s RED", shown(owner, "Magic Swords"));
    }

    @Test
    void swordsSpareVillagersAnimalsGolemsTamedPetsAndPlayersButKillTheMonster() {
        ServerPlayer owner = summoned();
        TamableAnimal pet = new TamableAnimal(level);
        pet.tame = true;
        List<LivingEntity> spared = List.of(new Villager(level), new Animal(level), new IronGolem(level), pet, server.join());
        for (LivingEntity mob : spared) {
            // The joined player is already in the level, so only the other mobs are added.
            mob.m_6027_(5.5, 64, 2.5);
            if (!(mob instanceof ServerPlayer)) level.m_7967_(mob);
        }
        Monster monster = new Monster(level);
        monster.m_6027_(6.5, 64, 0.5);
        level.m_7967_(monster);
        // Health is recorded before ticking, so any hit on a spared mob would show as a change.
        List<Float> health = spared.stream().map(m -> m.health).toList();
        tick(100);
        assertFalse(monster.m_6084_());
        assertEquals(health, spared.stream().map(m -> m.health).toList());
        assertTrue(spared.stream().allMatch(LivingEntity::m_6084_));
        // The sword bar still showing proves the swords were active for all 100 ticks.
        assertNotNull(bar(owner, "Magic Swords"));
    }

    @Test
    void creativeOwnerKeepsFlightWhenTheSwordsVanish() {
        ServerPlayer owner = holding(ModItems.AWAKENED_SWORD.get(), 1);
        owner.creative = true;
        owner.toss();
        // A creative owner's swords vanish on the same 1200-tick schedule, but flight stays and no
        // effect is applied.
        tick(1200);
        assertTrue(titles(owner).contains("Swords Vanished"));
        assertTrue(owner.m_150110_().f_35936_);
        assertNull(owner.m_21124_(MobEffects.f_19591_));
    }
}
