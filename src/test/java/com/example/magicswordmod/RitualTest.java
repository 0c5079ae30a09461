/*
 * Tests the ritual around the ritual sword stand, which exists at the spawn once a player has
 * joined and 100 ticks have passed. Items are dropped by overwriting the selected slot and tossing
 * it. Diamonds and iron within five blocks are pulled in and absorbed, up to ten of each. A fed
 * ritual then runs a 60-tick thunderstorm, hands over the awakened sword (or drops it if the
 * inventory is full), shows a title and removes the stand. A rune block placed only into air is
 * removed again later.
 */
package com.example.magicswordmod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.example.magicswordmod.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RitualTest extends ModTest {
    /**
     * Box grown by 10 around block (0,64,0), so x and z run from -10 to 11; it covers the stand
     * and every drop point used here.
     */
    private static final AABB SPAWN = new AABB(new BlockPos(0, 64, 0)).m_82400_(10);
    private ServerPlayer player;

    @BeforeEach
    void spawnRitualSword() {
        player = server.join();
        // After these 100 ticks the stand already exists, because the first test asserts its
        // position without ticking further.
        tick(100);
    }

    /**
     * Whatever was in the selected slot is replaced before the toss.
     */
    private void drop(Item item, int count) {
        player.m_150109_().items.set(player.m_150109_().selected, new ItemStack(item, count));
        player.toss();
    }

    private void feed() {
        drop(Items.f_42415_, 10);
        drop(Items.f_42416_, 10);
    }

    private List<ItemEntity> items(Item item) {
        return level.m_6443_(ItemEntity.class, SPAWN, i -> i.m_32055_().m_150930_(item));
    }

    @Test
    void tenDiamondsAndTenIronAwakenTheSword() {
        // The stand sits at (0.5, 62.58, 0.5), 1.42 below the spawn height.
        assertEquals(List.of(0.5, 64 - 1.42, 0.5), level.m_45976_(ArmorStand.class, SPAWN).stream().flatMap(s -> List.of(s.x, s.y, s.z).stream()).toList());
        feed();
        // Thunder starts one tick after the feed and lasts through tick 60. At tick 61 thunder and
        // rain are both off, the sword has been given, the title has been sent and the stand is
        // gone.
        tick(1);
        assertTrue(level.thundering);
        tick(59);
        assertTrue(level.thundering);
        tick(1);
        assertFalse(level.thundering || level.raining);
        assertTrue(player.m_150109_().m_36063_(new ItemStack(ModItems.AWAKENED_SWORD.get())));
        assertEquals(List.of("Ritual Complete"), titles(player));
        assertEquals(List.of(), level.m_45976_(ArmorStand.class, SPAWN));
    }

    @Test
    void onlyDiamondsAndIronWithinFiveBlocksArePulledInAndAbsorbed() {
        // From x 3.5 the drops are 3 blocks from the stand's x 0.5, inside the five-block reach;
        // from 7.5 they are 7 away and stay where they fall. The non-ritual item stays at 3.5 even
        // though it is in reach, and the action bar counts one diamond and no iron.
        player.m_6027_(3.5, 64, 0.5);
        drop(Items.f_42415_, 1);
        drop(Items.f_42153_, 1);
        player.m_6027_(7.5, 64, 0.5);
        drop(Items.f_42415_, 1);
        tick(40);
        assertEquals(List.of(7.5), items(Items.f_42415_).stream().map(i -> i.x).toList());
        assertEquals(List.of(3.5), items(Items.f_42153_).stream().map(i -> i.x).toList());
        assertEquals(List.of("§b§l儀式進行中... §fダイヤ: §a1/10 §f鉄: §a0/10"), texts(player.actionBar));
    }

    @Test
    void absorbsOnlyWhatItStillNeeds() {
        // Fifteen dropped in one stack: after one tick ten are taken and a stack of five is left
        // lying.
        drop(Items.f_42415_, 15);
        tick(1);
        assertEquals(List.of(5), items(Items.f_42415_).stream().map(i -> i.m_32055_().m_41613_()).toList());
        assertEquals(List.of("§b§l儀式進行中... §fダイヤ: §a10/10 §f鉄: §a0/10"), texts(player.actionBar));
    }

    @Test
    void awakenedSwordIsDroppedAtAPlayerWithAFullInventory() {
        feed();
        // Fills all 36 main slots, so the sword has to come back as a dropped item inside the
        // player's box.
        for (int i = 0; i < 36; i++) player.m_150109_().items.set(i, new ItemStack(Items.f_42153_, 64));
        tick(61);
        assertFalse(player.m_150109_().m_36063_(new ItemStack(ModItems.AWAKENED_SWORD.get())));
        assertEquals(1, level.m_45976_(ItemEntity.class, player.m_20191_()).stream().filter(i -> i.m_32055_().m_150930_(ModItems.AWAKENED_SWORD.get())).count());
    }

    @Test
    void runeIsPlacedOnlyIntoAirAndRemovedWhenItsTimeRunsOut() {
        // The rune spot is air and the other spot is stone. The rune appears only in the air spot,
        // is still there 38 ticks later and gone 2 ticks after that, while the stone stays.
        BlockPos blocked = new BlockPos(5, 65, 1), rune = new BlockPos(1, 65, 5);
        level.m_46597_(blocked, Blocks.STONE.m_49966_());
        feed();
        tick(61);
        assertTrue(level.m_8055_(rune).m_60713_(Blocks.f_50141_));
        assertTrue(level.m_8055_(blocked).m_60713_(Blocks.STONE));
        tick(38);
        assertTrue(level.m_8055_(rune).m_60713_(Blocks.f_50141_));
        tick(2);
        assertTrue(level.blocks.values().stream().noneMatch(b -> b.m_60713_(Blocks.f_50141_)));
        assertTrue(level.m_8055_(blocked).m_60713_(Blocks.STONE));
    }
}
