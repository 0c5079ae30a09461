// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: inventory, abilities and the messages it received.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    public boolean creative;
    public final List<Component> systemMessages = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();

    public Player(Level level, Inventory inventory) {
        super(level, 0.6F, 1.8F, 20);
        this.inventory = inventory;
    }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    /**
     * Empty here; Minecraft sends the abilities to the client.
     */
    public void m_6885_() {}
    public boolean m_7500_() { return creative; }
    /**
     * Never a spectator here, unlike Minecraft, where it follows the game mode.
     */
    public boolean m_5833_() { return false; }
    public void m_213846_(Component message) { systemMessages.add(message); }
    public void m_5661_(Component message, boolean overActionBar) { (overActionBar ? actionBar : systemMessages).add(message); }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.items.get(inventory.selected) : inventory.offhand;
    }

    // Fills matching stacks up to the stack size, then empty slots; false when not all of it fit.
    public boolean m_36356_(ItemStack stack) {
        List<ItemStack> items = inventory.items;
        for (ItemStack slot : items) {
            if (!slot.m_150930_(stack.item)) continue;
            int moved = Math.min(stack.count, stack.item.maxStackSize - slot.count);
            slot.count += moved;
            stack.count -= moved;
        }
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            if (!items.get(i).m_41619_()) continue;
            int moved = Math.min(stack.count, stack.item.maxStackSize);
            items.set(i, new ItemStack(stack.item, moved));
            stack.count -= moved;
        }
        return stack.m_41619_();
    }

    // Host action: uses the item in that hand.
    public InteractionResultHolder<ItemStack> use(InteractionHand hand) {
        return m_21120_(hand).item.m_7203_(level, this, hand);
    }
}
