/*
 * Mod entry point: it defines the mod id and a deferred sound register with one sound. Its
 * constructor attaches the item, creative-tab and sound registers to the mod event bus and puts
 * MagicSwordEventHandler on the Forge bus.
 */
package com.example.magicswordmod;

import com.example.magicswordmod.event.MagicSwordEventHandler;
import com.example.magicswordmod.item.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(MagicSwordMod.MODID)
public class MagicSwordMod {
    public static final String MODID = "magic_sword_mod";

    private static final Logger LOGGER = LogManager.getLogger();

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(
            ForgeRegistries.SOUND_EVENTS, MODID);

    /**
     * This resolves only after SOUND_EVENTS is attached to the mod bus in the constructor. The
     * registry name and the ResourceLocation path are both "magic_summon".
     */
    public static final RegistryObject<SoundEvent> MAGIC_SUMMON_SOUND = SOUND_EVENTS.register(
            "magic_summon", () -> SoundEvent.m_262824_(new ResourceLocation(MODID, "magic_summon"))
    );

    public MagicSwordMod() {
        LOGGER.info("[MagicSwordMod] Initializing...");
        ModItems.register(FMLJavaModLoadingContext.get().getModEventBus());
        SOUND_EVENTS.register(FMLJavaModLoadingContext.get().getModEventBus());
        // Registering the class rather than an instance subscribes only its static @SubscribeEvent
        // methods.
        MinecraftForge.EVENT_BUS.register(MagicSwordEventHandler.class);
    }
}
