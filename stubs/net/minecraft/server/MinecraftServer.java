// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the overworld and the nether, the commands, and the host's actions on them.
package net.minecraft.server;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    public final ServerLevel overworld = new ServerLevel(new ResourceKey<>(new ResourceLocation("minecraft", "overworld")));
    public final ServerLevel nether = new ServerLevel(new ResourceKey<>(new ResourceLocation("minecraft", "the_nether")));
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();

    public MinecraftServer() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // Clears the client's local player so the next join sets it; a real server does not touch
        // the client.
        if (Minecraft.m_91087_() != null) Minecraft.m_91087_().f_91074_ = null;
    }

    public ServerAdvancementManager m_129889_() { return advancements; }

    // Host actions.
    public ServerPlayer join() { return join(new ServerPlayer(this)); }

    // On the client, the first player to join the integrated server is the local player.
    public ServerPlayer join(ServerPlayer player) {
        overworld.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && minecraft.f_91074_ == null) minecraft.f_91074_ = new LocalPlayer(player);
        return player;
    }

    public void leave(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.level.entities.remove(player);
    }

    // The player leaves its level for the same place in another, unless the travel is canceled.
    public void changeDimension(ServerPlayer player, ServerLevel to) {
        // No coordinate scaling or portal search happens here, unlike a dimension change in the
        // game.
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(player))) return;
        player.level.entities.remove(player);
        player.level = to;
        to.m_7967_(player);
    }

    public int runCommand(ServerPlayer player, String command) {
        return dispatcher.execute(command, new CommandSourceStack(player));
    }

    public void tick() {
        List<ServerLevel> levels = List.of(overworld, nether);
        for (ServerLevel level : levels) {
            level.time++;
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            for (Entity entity : level.entities) {
                // Non-player entities only add deltaMovement to their position here, with no
                // gravity, collision or entity tick.
                if (!(entity instanceof Player)) entity.m_6027_(entity.x + entity.deltaMovement.f_82479_, entity.y + entity.deltaMovement.f_82480_, entity.z + entity.deltaMovement.f_82481_);
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        for (ServerLevel level : levels) {
            for (Player player : level.m_6907_()) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
            level.entities.removeIf(entity -> entity.removed);
        }
    }
}
