/*
 * Guide screen opened by the guide book. The overridden setup method centres a fixed 280×190 pane
 * and adds one button. The draw method paints the pane, a two-colour border, the title, a divider
 * and three translated text sections, then calls the superclass. leftPos and topPos are set in
 * setup and read while drawing, so drawing relies on setup having run first.
 */
package com.example.magicswordmod.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GuideBookScreen extends Screen {
    private int paneWidth = 280;
    private int paneHeight = 190;
    private int leftPos;
    private int topPos;

    public GuideBookScreen() {
        super(Component.m_237115_("magic_sword_mod.guide.title"));
    }

    @Override
    protected void m_7856_() {
        // Example: if f_96543_ is 480, leftPos = (480 - 280) / 2 = 100. Integer division drops the
        // half pixel when the difference is odd.
        this.leftPos = (this.f_96543_ - this.paneWidth) / 2;
        this.topPos = (this.f_96544_ - this.paneHeight) / 2;
        // The 80-wide button starts 100 pixels into the pane, which centres it. Its top sits 28
        // above the pane's bottom, so its 20-pixel height ends 8 pixels above the bottom edge.
        // Pressing it calls m_7379_.
        this.m_142416_(Button.m_253074_(Component.m_237115_("magic_sword_mod.guide.close"), b -> this.m_7379_())
                .m_252987_(this.leftPos + (this.paneWidth - 80) / 2, this.topPos + this.paneHeight - 28, 80, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280509_(this.leftPos, this.topPos, this.leftPos + this.paneWidth, this.topPos + this.paneHeight, 0xCE0A1128);

        // Four 2-pixel strips run along the top, bottom, left and right edges. Each strip swaps
        // its two colours relative to its neighbour, so the colours alternate around the corners.
        graphics.m_280024_(this.leftPos, this.topPos, this.leftPos + this.paneWidth, this.topPos + 2, 0xFF00FFCC, 0xFF0088FF);
        graphics.m_280024_(this.leftPos, this.topPos + this.paneHeight - 2, this.leftPos + this.paneWidth, this.topPos + this.paneHeight, 0xFF0088FF, 0xFF00FFCC);
        graphics.m_280024_(this.leftPos, this.topPos, this.leftPos + 2, this.topPos + this.paneHeight, 0xFF00FFCC, 0xFF0088FF);
        graphics.m_280024_(this.leftPos + this.paneWidth - 2, this.topPos, this.leftPos + this.paneWidth, this.topPos + this.paneHeight, 0xFF0088FF, 0xFF00FFCC);

        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.topPos + 12, 0xFF00FFCC);

        // Two 1-pixel rows at topPos+24 and topPos+25. Their alpha runs from 0 to full in the
        // first row and back in the second, forming the divider under the title.
        graphics.m_280024_(this.leftPos + 20, this.topPos + 24, this.leftPos + this.paneWidth - 20, this.topPos + 25, 0x0000D4FF, 0xFF00D4FF);
        graphics.m_280024_(this.leftPos + 20, this.topPos + 25, this.leftPos + this.paneWidth - 20, this.topPos + 26, 0xFF00D4FF, 0x0000D4FF);

        // Each line steps 11 pixels and each section adds 5 more. Headers start at leftPos+15 and
        // body lines at leftPos+20. Trace: ritual header at 35, lines at 46 and 57, usage header
        // at 73, its line at 84, controls header at 100, lines at 111, 122 and 133. All of these
        // stay above the button at 162.
        int startY = this.topPos + 35;
        int spacing = 11;

        graphics.m_280430_(this.f_96547_, Component.m_237115_("magic_sword_mod.guide.section.ritual"), leftPos + 15, startY, 0xFFFFFF55);
        startY += spacing;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("magic_sword_mod.guide.desc.ritual_1"), leftPos + 20, startY, 0xFFEFEFEF);
        startY += spacing;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("magic_sword_mod.guide.desc.ritual_2"), leftPos + 20, startY, 0xFFEFEFEF);
        startY += spacing + 5;

        graphics.m_280430_(this.f_96547_, Component.m_237115_("magic_sword_mod.guide.section.usage"), leftPos + 15, startY, 0xFFFFFF55);
        startY += spacing;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("magic_sword_mod.guide.desc.usage_1"), leftPos + 20, startY, 0xFFEFEFEF);
        startY += spacing + 5;

        graphics.m_280430_(this.f_96547_, Component.m_237115_("magic_sword_mod.guide.section.controls"), leftPos + 15, startY, 0xFFFFFF55);
        startY += spacing;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("magic_sword_mod.guide.desc.control_1"), leftPos + 20, startY, 0xFFB0E2FF);
        startY += spacing;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("magic_sword_mod.guide.desc.control_2"), leftPos + 20, startY, 0xFFB0E2FF);
        startY += spacing;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("magic_sword_mod.guide.desc.control_3"), leftPos + 20, startY, 0xFFB0E2FF);

        // The superclass is called last, so the widgets added in setup draw over the pane.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
