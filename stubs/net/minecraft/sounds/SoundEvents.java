// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays, each a distinct value.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11687_ = of("f_11687_"), f_11736_ = of("f_11736_"), f_11737_ = of("f_11737_"),
            f_11868_ = of("f_11868_"), f_11871_ = of("f_11871_"), f_11913_ = of("f_11913_"), f_12090_ = of("f_12090_"),
            f_12496_ = of("f_12496_"), f_12556_ = of("f_12556_");

    /**
     * Paths are field names, not sound ids.
     */
    private static SoundEvent of(String name) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", name)); }
}
