// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent: the registry phase on the mod bus.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {}
