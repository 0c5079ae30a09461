// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed width a character.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    /**
     * Every character is 6 wide; the game's font varies per glyph.
     */
    public int width(String text) { return text.length() * 6; }
}
