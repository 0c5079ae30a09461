package com.example.magicswordmod.item;

import com.example.magicswordmod.event.MagicSwordEventHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

/**
 * Consumable item, stacking to 16, that spawns a ritual sword on the ground at the user.
 */
public class RitualSwordSpawnEggItem extends Item {

    public RitualSwordSpawnEggItem() {
        super(new Item.Properties()
                .m_41487_(16)
                .m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Spawning runs only on the server; the client merely returns the use result.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // spawnRitualSword sets the sword on the ground at x and z, whatever height is passed.
            MagicSwordEventHandler.spawnRitualSword(serverLevel, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_());

            // Creative players keep the item; everyone else uses up one per activation.
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
