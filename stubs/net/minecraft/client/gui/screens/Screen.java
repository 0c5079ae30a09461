// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class Screen {
    public final Component f_96539_;
    public final List<Button> renderables = new ArrayList<>();
    public int f_96543_, f_96544_;
    public Font f_96547_;

    protected Screen(Component title) { f_96539_ = title; }

    public void init(int width, int height, Font font) {
        f_96543_ = width;
        f_96544_ = height;
        f_96547_ = font;
        renderables.clear();
        m_7856_();
    }

    protected void m_7856_() {}

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Button button : renderables) button.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * One translucent fill in this stub, where the game draws a gradient or the dirt background.
     */
    public void m_280273_(GuiGraphics graphics) { graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x80000000); }

    protected <T extends Button> T m_142416_(T widget) {
        renderables.add(widget);
        return widget;
    }

    public void m_7379_() { Minecraft.m_91087_().m_91152_(null); }
    public boolean m_7043_() { return true; }
}
