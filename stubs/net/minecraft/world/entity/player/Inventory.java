// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 slots and the selected one.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    /**
     * Only the 36 main slots, by item; Minecraft's also checks armor, offhand and tags.
     */
    public boolean m_36063_(ItemStack stack) {
        return items.stream().anyMatch(s -> s.m_150930_(stack.item));
    }
}
