/*
 * Client-only key handling. Two key mappings, Tab and G by default and limited to the in-game
 * context, are static fields. The mod-bus registration event registers them, and the nested
 * Forge-bus subscriber polls them every client tick. Each press becomes a command sent through the
 * local player. Registration and polling live on different buses, which is why there are two
 * subscriber classes.
 */
package com.example.magicswordmod.client;

import com.example.magicswordmod.MagicSwordMod;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = MagicSwordMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class MagicSwordClient {

    private static final KeyMapping ULTIMATE_KEY = new KeyMapping(
            "key.magic_sword_mod.ultimate",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_TAB,
            "key.categories.magic_sword_mod"
    );

    private static final KeyMapping SKILL_KEY = new KeyMapping(
            "key.magic_sword_mod.skill",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.magic_sword_mod"
    );

    /**
     * The returned text is fixed and names Tab and G even if the player rebinds the keys.
     */
    public static String getUsageHint() {
        return "§bTab: §fUltimate skill§7 | §bG: §fStorm barrage";
    }

    public static KeyMapping getUltimateKey() {
        return ULTIMATE_KEY;
    }

    public static KeyMapping getSkillKey() {
        return SKILL_KEY;
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ULTIMATE_KEY);
        event.register(SKILL_KEY);
    }

    /**
     * Client-only Forge-bus subscriber that hands each key press to the server as the matching
     * command, so no network channel is needed.
     */
    @Mod.EventBusSubscriber(modid = MagicSwordMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class KeyInput {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Keys are read only in the END phase and only while a local player exists. Without
            // that player, the command calls below would have no target.
            if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91074_ == null) return;
            // Looping until m_90859_ returns false sends one command for each true result, so
            // several presses in one tick each send a command.
            while (getUltimateKey().m_90859_()) {
                Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("magicultimate");
            }
            while (getSkillKey().m_90859_()) {
                Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("magicstorm");
            }
        }
    }
}
