// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the particles the mod sends, each a distinct value.
package net.minecraft.core.particles;

public class ParticleTypes {
    /**
     * Plain ParticleOptions with no type data, unlike the game's registered particle types.
     */
    public static final ParticleOptions f_123744_ = new ParticleOptions(), f_123745_ = new ParticleOptions(),
            f_123747_ = new ParticleOptions(), f_123759_ = new ParticleOptions(), f_123762_ = new ParticleOptions(),
            f_123766_ = new ParticleOptions(), f_123767_ = new ParticleOptions(), f_123796_ = new ParticleOptions(),
            f_123799_ = new ParticleOptions(), f_123810_ = new ParticleOptions(), f_123812_ = new ParticleOptions(),
            f_123815_ = new ParticleOptions(), f_175827_ = new ParticleOptions(), f_175830_ = new ParticleOptions();
}
