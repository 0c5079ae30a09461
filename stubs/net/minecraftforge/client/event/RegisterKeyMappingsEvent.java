// Stand-in for Forge's net.minecraftforge.client.event.RegisterKeyMappingsEvent: adds key mappings to the game options.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> options;

    public RegisterKeyMappingsEvent(List<KeyMapping> options) { this.options = options; }
    public void register(KeyMapping key) { options.add(key); }
}
