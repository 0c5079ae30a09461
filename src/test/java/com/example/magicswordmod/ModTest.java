package com.example.magicswordmod;

import java.util.List;

import com.example.magicswordmod.item.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Loads the mod once as the client, the way Forge does, and gives each test a fresh integrated
 * server to drive through the host's actions.
 */
abstract class ModTest {
    /**
     * Replaced before every test, so entities, bars and cooldowns never carry over between tests.
     */
    protected MinecraftServer server;
    protected ServerLevel level;

    @BeforeAll
    static void loadMod() throws Exception {
        // Runs once per test class; the registrations stay for all its tests.
        ModLoader.load(Dist.CLIENT);
    }

    @BeforeEach
    void startServer() {
        server = new MinecraftServer();
        level = server.overworld;
    }

    /**
     * Each call advances the server by that many ticks, 20 per second.
     */
    protected void tick(int times) {
        for (int i = 0; i < times; i++) server.tick();
    }

    /** A player who has joined and holds the stack in the selected slot. */
    protected ServerPlayer holding(Item item, int count) {
        ServerPlayer player = server.join();
        // Overwrites whatever the selected slot held.
        player.m_150109_().items.set(player.m_150109_().selected, new ItemStack(item, count));
        return player;
    }

    /** A player who has tossed the Awakened Sword, and one tick after it. */
    protected ServerPlayer summoned() {
        // One tick after the toss the swords exist and their timer reads 1199.
        ServerPlayer player = holding(ModItems.AWAKENED_SWORD.get(), 1);
        player.toss();
        tick(1);
        return player;
    }

    protected static List<String> texts(List<Component> messages) {
        return messages.stream().map(Component::getString).toList();
    }

    protected static List<String> titles(ServerPlayer player) {
        return player.f_8906_.sent.stream().filter(ClientboundSetTitleTextPacket.class::isInstance)
                .map(p -> ((ClientboundSetTitleTextPacket) p).text().getString()).toList();
    }

    /** The bar showing the player whose name starts with the text, or null. */
    protected static ServerBossEvent bar(ServerPlayer player, String nameStart) {
        // Matches on prefix and takes the first hit; "Cooldown" does not match a "Skill Cooldown"
        // bar.
        return player.bossBars.stream().filter(b -> b.name.getString().startsWith(nameStart)).findFirst().orElse(null);
    }
}
