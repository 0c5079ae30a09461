// Stand-in for Minecraft's net.minecraft.world.entity.decoration.ArmorStand.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Rotations;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    public boolean showArms, noBasePlate, marker;
    public Rotations rightArmPose;

    public ArmorStand(Level level) { super(level, 0.5F, 1.975F, 20); }

    public void m_31675_(boolean showArms) { this.showArms = showArms; }
    public void m_31678_(boolean noBasePlate) { this.noBasePlate = noBasePlate; }
    public void m_31628_(Rotations pose) { rightArmPose = pose; }

    // A marker has no box of its own.
    private void m_32684_(boolean marker) {
        this.marker = marker;
        width = marker ? 0 : 0.5F;
        height = marker ? 0 : 1.975F;
    }
}
