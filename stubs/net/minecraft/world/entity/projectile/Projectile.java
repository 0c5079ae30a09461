// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile: an owned, shot entity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Projectile extends Entity {
    private Entity owner;

    public Projectile(Level level, float width, float height) { super(level, width, height); }

    public Entity m_19749_() { return owner; }
    public void m_5602_(Entity owner) { this.owner = owner; }
    /**
     * Ignores inaccuracy and leaves the rotation; Minecraft's adds random spread and turns the
     * projectile.
     */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) { m_20256_(new Vec3(x, y, z).m_82541_().m_82490_(velocity)); }
}
