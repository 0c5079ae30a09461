// Stand-in for Minecraft's net.minecraft.world.entity.projectile.Snowball.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public class Snowball extends Projectile {
    public Snowball(Level level) { super(level, 0.25F, 0.25F); }

    // Host action: the snowball hits a point, then is gone.
    public void hit(Vec3 point) {
        MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, new HitResult(point)));
        m_146870_();
    }
}
