// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent: a boss bar and the players it shows to.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent {
    public Component name;
    public BossEvent.BossBarColor color;
    public final BossEvent.BossBarOverlay overlay;
    public float progress = 1.0F;
    public boolean darkenScreen, playBossMusic, createWorldFog;
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossEvent.BossBarColor color, BossEvent.BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public void m_142711_(float progress) { this.progress = progress; }
    public void m_6456_(Component name) { this.name = name; }
    public void m_6451_(BossEvent.BossBarColor color) { this.color = color; }
    public void m_7003_(boolean darkenScreen) { this.darkenScreen = darkenScreen; }
    public void m_7006_(boolean playBossMusic) { this.playBossMusic = playBossMusic; }
    public void m_7005_(boolean createWorldFog) { this.createWorldFog = createWorldFog; }
    public Collection<ServerPlayer> m_8324_() { return Set.copyOf(players); }

    public void m_6543_(ServerPlayer player) {
        players.add(player);
        // No packet is sent in this stub; the bar is only recorded in the player's bossBars set.
        player.bossBars.add(this);
    }

    public void m_7706_() {
        for (ServerPlayer player : players) player.bossBars.remove(this);
        players.clear();
    }
}
