// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: records each draw instead of rendering it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public record Draw(String kind, int x1, int y1, int x2, int y2, int colour, int colourTo, String text) {}

    public final List<Draw> draws = new ArrayList<>();

    public void m_280509_(int x1, int y1, int x2, int y2, int colour) {
        draws.add(new Draw("fill", x1, y1, x2, y2, colour, colour, null));
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colourFrom, int colourTo) {
        draws.add(new Draw("gradient", x1, y1, x2, y2, colourFrom, colourTo, null));
    }

    public void m_280653_(Font font, Component text, int centreX, int y, int colour) {
        m_280430_(font, text, centreX - font.width(text.getString()) / 2, y, colour);
    }

    /**
     * Returns nothing in this stub, unlike the game's drawString, which returns an int.
     */
    public void m_280430_(Font font, Component text, int x, int y, int colour) {
        String string = text.getString();
        draws.add(new Draw("text", x, y, x + font.width(string), y + font.lineHeight, colour, colour, string));
    }
}
