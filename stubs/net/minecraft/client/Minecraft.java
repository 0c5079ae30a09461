// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, present only when loaded as CLIENT.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /**
     * The GUI size is fixed in this stub; in the game it follows the window.
     */
    public final int guiWidth = 427, guiHeight = 240;
    public final Font font = new Font();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public LocalPlayer f_91074_;
    public Screen screen;

    public static Minecraft m_91087_() { return ModLoader.dist == Dist.CLIENT ? INSTANCE : null; }

    public void m_91152_(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(guiWidth, guiHeight, font);
    }

    // Host action: one client tick.
    public void tick() {
        // Only the two tick events are posted here; no other client work runs.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
