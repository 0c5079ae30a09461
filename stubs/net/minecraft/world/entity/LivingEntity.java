// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, effects and equipment.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public class LivingEntity extends Entity {
    public float health;
    public final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    public final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(Level level, float width, float height, float health) {
        super(level, width, height);
        this.health = health;
    }

    // Forge's attack hook comes first; a canceled attack or an invulnerable entity takes nothing.
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this)) || m_20147_()) return false;
        // No armor, effects or hurt cooldown reduce the amount here, and at zero health the entity
        // is removed at once instead of after Minecraft's 20-tick death.
        health = Math.max(0, health - amount);
        if (health == 0) m_146870_();
        return true;
    }

    public boolean m_7292_(MobEffectInstance effect) {
        effects.put(effect.effect, effect);
        return true;
    }

    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
}
