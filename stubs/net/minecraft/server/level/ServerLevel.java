// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a flat world, solid below GROUND, with placed blocks and weather.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {
    public static final int GROUND = 64;
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public boolean raining, thundering;
    private final ResourceKey<Level> dimension;

    public ServerLevel(ResourceKey<Level> dimension) {
        super(false);
        this.dimension = dimension;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    /**
     * Does nothing in this stub; the game sends the particles to nearby players and returns how
     * many it sent.
     */
    public void m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}

    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, (pos.y() < GROUND ? Blocks.STONE : Blocks.f_50016_).m_49966_());
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    // The y just above the column's top block.
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int height = GROUND;
        for (Map.Entry<BlockPos, BlockState> block : blocks.entrySet()) {
            BlockPos pos = block.getKey();
            if (pos.x() == x && pos.z() == z && pos.y() >= height && !block.getValue().m_60795_()) height = pos.y() + 1;
        }
        return height;
    }

    public BlockPos m_220360_() { return new BlockPos(0, GROUND, 0); }

    /**
     * Clear and rain durations are ignored in this stub.
     */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }
}
