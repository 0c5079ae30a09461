// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: speed, strength and slow falling.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect(), f_19600_ = new MobEffect(), f_19591_ = new MobEffect();
}
