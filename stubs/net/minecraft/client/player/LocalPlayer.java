// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's half of a joined player, in a client-side level.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_;

    // Shares the server player's inventory, as if synced.
    public LocalPlayer(ServerPlayer player) {
        super(new Level(true), player.m_150109_());
        f_108617_ = new ClientPacketListener(player);
    }
}
