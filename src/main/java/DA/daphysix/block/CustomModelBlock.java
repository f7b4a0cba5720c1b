/*
 * Registers one block and a matching block item for each entry of the block-model registry, named
 * by the entry id's path, plus one block entity type shared by all those blocks. registerAll only
 * queues suppliers; blocks are built when the deferred registers fire, and each block supplier
 * records its block in DEFS_BY_BLOCK. The block entity type supplier reads REGISTERED when it
 * runs, so registerAll must come first or the type accepts no blocks. Each block takes hardness,
 * resistance, sound and light from its definition, and its block entity finds the definition again
 * through the block in its state.
 */
package DA.daphysix.block;

import DA.daphysix.Daphysix;
import DA.daphysix.api.BlockModelDef;
import DA.daphysix.registry.CustomRegistries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Generic block whose model comes from a {@link BlockModelDef}: one block is
 * registered per definition.
 */
public final class CustomModelBlock extends Block implements EntityBlock {

    /**
     * Deferred registers only hold the suppliers queued by registerAll and BE_TYPE; nothing is
     * built until they are attached and fire.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, Daphysix.MODID);
    public static final DeferredRegister<Item> BLOCK_ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, Daphysix.MODID);
    public static final DeferredRegister<BlockEntityType<?>> BE_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, Daphysix.MODID);

    /**
     * Keyed by the definition's full id; filled by registerAll and read by the BE_TYPE supplier to
     * list the valid blocks.
     */
    public static final Map<ResourceLocation, RegistryObject<Block>> REGISTERED = new HashMap<>();

    /** Lookup used to recover the definition after the block is constructed. */
    public static final Map<Block, BlockModelDef> DEFS_BY_BLOCK = new HashMap<>();

    /**
     * One type covers every custom block; it is valid only for blocks whose RegistryObject is in
     * REGISTERED when this supplier runs.
     */
    public static final RegistryObject<BlockEntityType<CustomModelBlockEntity>> BE_TYPE =
            BE_TYPES.register("custom_model", () -> {
                List<Block> validBlocks = new ArrayList<>();
                // ro.get() requires each block to be registered already, which holds because
                // blocks are registered before block entity types.
                for (RegistryObject<Block> ro : REGISTERED.values()) validBlocks.add(ro.get());
                return BlockEntityType.Builder.m_155273_(CustomModelBlockEntity::new,
                                validBlocks.toArray(new Block[0]))
                        .m_58966_(null);
            });

    /**
     * Kept per instance so def() and both shape methods read it without a map lookup.
     */
    private final BlockModelDef def;

    public CustomModelBlock(BlockModelDef def) {
        // Properties come straight from the definition; the light level ignores the state and is
        // the same in every state of the block.
        super(Properties.m_284310_()
                .m_60913_(def.hardness, def.resistance)
                .m_60918_(def.soundType)
                .m_60953_(s -> def.lightLevel)
                .m_60955_());
        this.def = def;
    }

    public BlockModelDef def() {
        return def;
    }

    /** Shape derived from the collision height of the model definition. */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // A box over the full one-block footprint from the floor up to collisionHeight; for
        // example 0.5 gives a half-height box, 1 a full cube.
        return Shapes.m_83048_(0, 0, 0, 1, def.collisionHeight, 1);
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Same box as the other shape method, so both shape queries agree.
        return Shapes.m_83048_(0, 0, 0, 1, def.collisionHeight, 1);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Every placed block gets a block entity, which is what the renderer registered for
        // BE_TYPE draws.
        return new CustomModelBlockEntity(pos, state);
    }

    public static void registerAll() {
        for (Map.Entry<ResourceLocation, BlockModelDef> entry :
                CustomRegistries.BLOCK_MODELS.all()) {
            ResourceLocation id = entry.getKey();
            BlockModelDef def = entry.getValue();
            // The supplier captures this iteration's def, so each block gets its own definition
            // even though the block is built later.
            RegistryObject<Block> ro = BLOCKS.register(id.m_135815_(), () -> {
                CustomModelBlock b = new CustomModelBlock(def);
                // DEFS_BY_BLOCK is only filled once the block supplier has run, so it is empty
                // before block registration.
                DEFS_BY_BLOCK.put(b, def);
                return b;
            });
            REGISTERED.put(id, ro);
            // The item supplier calls ro.get(), so it depends on the block being registered before
            // items.
            BLOCK_ITEMS.register(id.m_135815_(), () -> new BlockItem(ro.get(), new Item.Properties()));
        }
    }

    public static final class CustomModelBlockEntity extends BlockEntity {
        public CustomModelBlockEntity(BlockPos pos, BlockState state) {
            // BE_TYPE must be registered before any instance is created, or get() fails.
            super(BE_TYPE.get(), pos, state);
        }

        public BlockModelDef def() {
            Block b = m_58900_().m_60734_();
            // Returns null when the state's block is not a CustomModelBlock, so callers must check
            // for null.
            return b instanceof CustomModelBlock cmb ? cmb.def() : null;
        }

        @Override
        public void m_183515_(CompoundTag tag) {
            // Writes nothing beyond what the superclass writes; the definition is never stored and
            // is always rebuilt from the block.
            super.m_183515_(tag);
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is given for any type, so these block entities never tick.
        return null;
    }
}
