// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: one overworld, the commands, and the host's actions on them.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    public final ServerLevel overworld = new ServerLevel();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();

    public MinecraftServer() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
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
        overworld.entities.remove(player);
    }

    public void changeDimension(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }

    public int runCommand(ServerPlayer player, String command) {
        return dispatcher.execute(command, new CommandSourceStack(player));
    }

    public void tick() {
        overworld.time++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, overworld));
        for (Entity entity : overworld.entities) {
            if (!(entity instanceof Player)) entity.m_6027_(entity.x + entity.deltaMovement.f_82479_, entity.y + entity.deltaMovement.f_82480_, entity.z + entity.deltaMovement.f_82481_);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, overworld));
        for (Player player : overworld.m_6907_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        overworld.entities.removeIf(entity -> entity.removed);
    }
}
