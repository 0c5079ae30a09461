// Stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;

public class AbstractArrow extends Projectile {
    /**
     * Lacks Minecraft's CREATIVE_ONLY value.
     */
    public enum Pickup { ALLOWED, DISALLOWED }

    public Pickup f_36705_ = Pickup.ALLOWED;

    public AbstractArrow(Level level) { super(level, 0.5F, 0.5F); }
}
