// Stand-in for Forge's net.minecraftforge.event.entity.living.LivingAttackEvent: posted before damage is taken.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge, no damage source or amount is carried.
 */
public class LivingAttackEvent extends Event {
    private final LivingEntity entity;

    public LivingAttackEvent(LivingEntity entity) { this.entity = entity; }
    public LivingEntity getEntity() { return entity; }
}
