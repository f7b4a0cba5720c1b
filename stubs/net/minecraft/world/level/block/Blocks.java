// Stand-in for the host (Minecraft): the vanilla blocks the mod and the console use.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    /** AIR: no collision. */
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().noCollission()));
    /** STONE: full cube. */
    public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60913_(1.5f, 6f)));
    /** STONE_SLAB: bottom slab, 0..0.5 high. */
    public static final Block f_50404_ = register("stone_slab", new Block(Properties.m_284310_().m_60913_(2f, 6f)) {
        // Always the bottom half here; Minecraft's slab changes shape with its type state (top,
        // bottom, double).
        @Override public VoxelShape m_5940_(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            return Shapes.m_83048_(0, 0, 0, 1, 0.5, 1);
        }
    });

    private Blocks() {}

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
