/*
 * Declares the mod's four items and one creative tab through two deferred registers. register must
 * receive the mod event bus, which the mod constructor does, before any RegistryObject.get() here
 * resolves. The tab's icon and contents lambdas call get() on the item objects, so these lambdas
 * must only run after item registration.
 */
package com.example.magicswordmod.item;

import com.example.magicswordmod.MagicSwordMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MagicSwordMod.MODID);

    /**
     * Created from the vanilla registry key Registries.f_279569_ instead of a ForgeRegistries
     * entry.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, MagicSwordMod.MODID);

    public static final RegistryObject<Item> AWAKENED_SWORD =
            ITEMS.register("awakened_sword", AwakenedSwordItem::new);

    public static final RegistryObject<Item> GUIDE_BOOK =
            ITEMS.register("guide_book", GuideBookItem::new);

    public static final RegistryObject<Item> THUNDER_CALLER =
            ITEMS.register("thunder_caller", ThunderCallerItem::new);

    public static final RegistryObject<Item> RITUAL_SWORD_SPAWN_EGG =
            ITEMS.register("ritual_sword_spawn_egg", RitualSwordSpawnEggItem::new);

    /**
     * The tab lists items in the order they are output: sword, guide book, thunder caller, spawn
     * egg. An item registered above but not output here would be missing from the tab.
     */
    public static final RegistryObject<CreativeModeTab> MAGIC_SWORD_TAB =
            CREATIVE_TABS.register("magic_sword_tab", () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.magic_sword_mod"))
                    .m_257737_(() -> new ItemStack(AWAKENED_SWORD.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(AWAKENED_SWORD.get());
                        output.m_246326_(GUIDE_BOOK.get());
                        output.m_246326_(THUNDER_CALLER.get());
                        output.m_246326_(RITUAL_SWORD_SPAWN_EGG.get());
                    }).m_257652_());

    /**
     * Called once, from the MagicSwordMod constructor, with the mod event bus.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
    }
}
