// Stand-in for Minecraft's net.minecraft.world.item.Items: diamond, iron ingot, the ritual stand's sword and the anchor's headgear.
package net.minecraft.world.item;

public class Items {
    public static final Item f_42415_ = new Item(new Item.Properties()), f_42416_ = new Item(new Item.Properties()),
            f_42383_ = new Item(new Item.Properties().m_41487_(1)), f_42153_ = new Item(new Item.Properties());
}
