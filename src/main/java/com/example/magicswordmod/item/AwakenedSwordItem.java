/*
 * Netherite-tier sword with an attack argument of 6 and a speed argument of -2.2. Its properties
 * set epic rarity, call m_41486_ and cap stacks at 1.
 */
package com.example.magicswordmod.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;

public class AwakenedSwordItem extends SwordItem {

    public AwakenedSwordItem() {
        super(
                Tiers.NETHERITE,
                6,
                -2.2f,
                new Item.Properties()
                        .m_41497_(Rarity.EPIC)
                        .m_41486_()
                        .m_41487_(1)
        );
    }
}
