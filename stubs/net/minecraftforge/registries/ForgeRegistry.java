// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry: the created entries by id.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    /**
     * Unknown ids give null, not a registry default as in Forge.
     */
    public T getValue(ResourceLocation id) { return entries.get(id); }
    void register(ResourceLocation id, T value) { entries.put(id, value); }
}
