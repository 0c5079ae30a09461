// Stand-in for Minecraft's net.minecraft.world.entity.Entity: position, rotation, motion, box and tags of a thing in a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId;
    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    public Level level;
    protected float width, height;
    public double x, y, z;
    public float yRot, xRot, yHeadRot, yBodyRot, fallDistance;
    public Vec3 deltaMovement = Vec3.f_82478_;
    public boolean removed, noGravity, invisible, invulnerable, crouching;

    public Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public Level m_9236_() { return level; }
    public UUID m_20148_() { return uuid; }
    public int m_19879_() { return id; }
    public CompoundTag getPersistentData() { return persistentData; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { deltaMovement = motion; }
    public float m_20206_() { return height; }
    public AABB m_20191_() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }
    public float m_146908_() { return yRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public float m_146909_() { return xRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public void m_5616_(float yHeadRot) { this.yHeadRot = yHeadRot; }
    public void m_5618_(float yBodyRot) { this.yBodyRot = yBodyRot; }
    /**
     * A fixed 0.85 of the height; Minecraft takes eye height from each type's dimensions, 1.62 for
     * a standing player.
     */
    public Vec3 m_146892_() { return new Vec3(x, y + height * 0.85, z); }
    public boolean m_6084_() { return !removed; }
    public boolean m_20147_() { return invulnerable; }
    public void m_146870_() { removed = true; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public void m_183634_() { fallDistance = 0; }
    public boolean m_6047_() { return crouching; }
    /**
     * A new object on each call; Minecraft returns the level's shared one.
     */
    public DamageSources m_269291_() { return new DamageSources(); }
    public double m_20280_(Entity other) { return m_20182_().m_82546_(other.m_20182_()).m_82556_(); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public void m_6027_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) { m_6027_(x, y, z); }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6027_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    // The unit vector the entity faces: yaw 0 looks along +Z, pitch 90 straight down.
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * No empty-stack or client-side check and no pickup delay; Minecraft's returns null in those
     * cases.
     */
    public ItemEntity m_19983_(ItemStack stack) {
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }
}
