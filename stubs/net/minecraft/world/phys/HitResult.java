// Stand-in for Minecraft's net.minecraft.world.phys.HitResult: where a projectile hit.
package net.minecraft.world.phys;

public class HitResult {
    private final Vec3 location;

    public HitResult(Vec3 location) { this.location = location; }
    public Vec3 m_82450_() { return location; }
}
