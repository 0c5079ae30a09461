// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: lightning bolts and armor stands.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> f_20465_ = new EntityType<>(LightningBolt::new);
    public static final EntityType<ArmorStand> f_20529_ = new EntityType<>(ArmorStand::new);
    private final Function<Level, T> factory;

    private EntityType(Function<Level, T> factory) { this.factory = factory; }

    /**
     * Always builds one; Minecraft's create returns null when the type is not enabled for the
     * level.
     */
    public T m_20615_(Level level) { return factory.apply(level); }
}
