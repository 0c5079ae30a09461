// Stand-in for Minecraft's net.minecraft.util.Mth.
package net.minecraft.util;

public class Mth {
    /**
     * Exact Math.sin here; Minecraft's Mth.sin reads a lookup table.
     */
    public static float m_14031_(float angle) { return (float) Math.sin(angle); }
    public static float m_14089_(float angle) { return (float) Math.cos(angle); }
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    public static int m_14167_(float value) { return (int) Math.ceil(value); }
}
