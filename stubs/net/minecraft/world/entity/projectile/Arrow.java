// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Arrow.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(Level level, double x, double y, double z) {
        super(level);
        m_6027_(x, y, z);
    }
}
