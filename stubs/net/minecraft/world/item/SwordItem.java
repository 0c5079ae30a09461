// Stand-in for Minecraft's net.minecraft.world.item.SwordItem.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public final Tiers tier;
    public final int attackDamageBonus;
    public final float attackSpeed;

    public SwordItem(Tiers tier, int attackDamageBonus, float attackSpeed, Properties properties) {
        super(properties);
        this.tier = tier;
        this.attackDamageBonus = attackDamageBonus;
        this.attackSpeed = attackSpeed;
    }
}
