// Stand-in for Minecraft's net.minecraft.resources.ResourceKey: the id of an entry of a registry, here a level's dimension.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {}
