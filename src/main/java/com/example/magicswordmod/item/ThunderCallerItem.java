/*
 * Single-stack rare item that, on the server, calls
 * MagicSwordEventHandler.strikeNearbyEnemiesWithLightning around the user. It then consumes itself
 * unless player.m_7500_() is true.
 */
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

public class ThunderCallerItem extends Item {
    public ThunderCallerItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The effect runs only when m_5776_ is false and the level is a ServerLevel. On the client
        // the method just returns the result holder.
        if (!level.m_5776_() && level instanceof ServerLevel serverLevel) {
            // Lightning on up to 20 enemies within 20 blocks, nearest first.
            MagicSwordEventHandler.strikeNearbyEnemiesWithLightning(serverLevel, player, 20, 20);
            if (!player.m_7500_()) {
                // Stacks hold one item, so a single use removes the item.
                stack.m_41774_(1);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
