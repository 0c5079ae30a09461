// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: air, glowstone and the stone of the flat ground.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block f_50016_ = new Block(), f_50141_ = new Block(), STONE = new Block();
}
