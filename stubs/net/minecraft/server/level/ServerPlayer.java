// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server, with its connection, advancements and bars.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    public final MinecraftServer f_8924_;
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server) {
        super(server.overworld, new Inventory());
        f_8924_ = server;
        BlockPos spawn = server.overworld.m_220360_();
        m_6027_(spawn.x() + 0.5, spawn.y(), spawn.z() + 0.5);
    }

    public PlayerAdvancements m_8960_() { return advancements; }
    public ServerLevel m_284548_() { return (ServerLevel) level; }

    // Host action: the stack in the main hand leaves the inventory as an item entity at the player.
    public void toss() {
        ItemStack stack = m_150109_().items.set(m_150109_().selected, ItemStack.EMPTY);
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        if (!MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) level.m_7967_(item);
    }
}
