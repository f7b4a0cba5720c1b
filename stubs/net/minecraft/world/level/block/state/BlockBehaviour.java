// Stand-in for the host (Minecraft): block behaviour and its properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    /** getShape. */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.block(); }

    /** getCollisionShape: the shape, or nothing for blocks without collision. */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return properties.hasCollision ? m_5940_(state, level, pos, ctx) : Shapes.empty();
    }

    public static class Properties {
        public float hardness, resistance;
        public SoundType sound = SoundType.f_56742_;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public boolean hasCollision = true;

        public static Properties m_284310_() { return new Properties(); }

        /**
         * Minecraft clamps a negative resistance to 0; this stub stores it as given.
         */
        public Properties m_60913_(float hardness, float resistance) { this.hardness = hardness; this.resistance = resistance; return this; }
        public Properties m_60918_(SoundType sound) { this.sound = sound; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }
        /** noOcclusion: nothing is culled here. */
        public Properties m_60955_() { return this; }
        /**
         * Minecraft's noCollission also turns off occlusion; here it only clears collision.
         */
        public Properties noCollission() { this.hasCollision = false; return this; }
    }
}
