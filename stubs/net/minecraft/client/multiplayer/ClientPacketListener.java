// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: sends commands to the integrated server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) { this.player = player; }

    /**
     * Runs the command at once; the game sends it to the server.
     */
    public void m_246623_(String command) { player.f_8924_.runCommand(player, command); }
}
