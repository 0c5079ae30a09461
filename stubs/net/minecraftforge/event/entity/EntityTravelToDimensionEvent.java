// Stand-in for Forge's net.minecraftforge.event.entity.EntityTravelToDimensionEvent: posted before an entity leaves its level.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge, no target dimension is carried.
 */
public class EntityTravelToDimensionEvent extends Event {
    private final Entity entity;

    public EntityTravelToDimensionEvent(Entity entity) { this.entity = entity; }
    public Entity getEntity() { return entity; }
}
