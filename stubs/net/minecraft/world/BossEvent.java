// Stand-in for Minecraft's net.minecraft.world.BossEvent: the bar colours and overlays.
package net.minecraft.world;

public class BossEvent {
    public enum BossBarColor { BLUE, RED, YELLOW, PURPLE }

    public enum BossBarOverlay { NOTCHED_10, NOTCHED_20 }
}
