package com.example.magicswordmod.item;

import com.example.magicswordmod.client.GuideBookScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Unstackable book that opens the guide screen on the client when used.
 */
public class GuideBookItem extends Item {

    public GuideBookItem() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41497_(Rarity.RARE));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemstack = player.m_21120_(hand);

        // The server side does nothing, so opening the screen never requires a network message.
        if (level.m_5776_()) {
            // Screen opening only runs on the client dist
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                ClientAccess.openGuideBookScreen();
            });
        }

        // Reports success on the client and pass on the server, so only the client plays the use
        // swing.
        return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
    }

    /**
     * Holds the client-only screen code in a separate class; the DistExecutor lambda
     * keeps it from being loaded on the dedicated server.
     */
    private static class ClientAccess {
        /**
         * Referencing Minecraft and the screen only from this nested class keeps client classes
         * out of server class loading.
         */
        private static void openGuideBookScreen() {
            Minecraft.m_91087_().m_91152_(new GuideBookScreen());
        }
    }
}
