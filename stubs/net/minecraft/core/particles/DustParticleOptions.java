// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions: a coloured dust particle, ignored like the rest.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions extends ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) {}
}
