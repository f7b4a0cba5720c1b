// Stand-in for the host (Minecraft): a level holding blocks, block entities and entities, ticked by the host.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    /** isClientSide. */
    public final boolean f_46443_;
    private long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(boolean clientSide) { this.f_46443_ = clientSide; }

    public long m_46467_() { return gameTime; }
    /**
     * Every chunk counts as loaded here; Minecraft answers only for chunks it holds.
     */
    public boolean m_7232_(int chunkX, int chunkZ) { return true; }
    /**
     * Build limits are fixed here at -64 and 320; Minecraft takes them from the dimension type.
     */
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }

    @Override
    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.defaultBlockState()); }

    public void setBlock(BlockPos pos, BlockState state) {
        blockEntities.remove(pos);
        if (state.m_60734_() == Blocks.f_50016_) blocks.remove(pos); else blocks.put(pos, state);
        if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = eb.m_142194_(pos, state);
            if (be != null) blockEntities.put(pos, be);
        }
        onBlockChanged(pos, state);
    }

    public List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    /** addFreshEntity. */
    public boolean m_7967_(Entity entity) {
        entities.put(entity.m_19879_(), entity);
        onEntityAdded(entity);
        // Always true here, replacing any entity with the same id; Minecraft can refuse an entity
        // and return false.
        return true;
    }

    /** getEntity(id). */
    public Entity m_6815_(int id) {
        Entity e = entities.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    public List<Entity> entityList() { return new ArrayList<>(entities.values()); }

    /** Takes an entity out of the level (removal or unload). */
    public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        if (!entity.m_213877_()) entity.m_142687_(reason);
        if (entities.remove(entity.m_19879_()) != null) onEntityRemoved(entity);
    }

    protected void onEntityAdded(Entity entity) {}
    protected void onEntityRemoved(Entity entity) {}
    protected void onBlockChanged(BlockPos pos, BlockState state) {}

    /** One tick: game time, then every entity and its passengers, which their vehicle places. */
    public void tick() {
        gameTime++;
        for (Entity e : entityList()) {
            if (e.m_213877_() || e.m_20202_() != null) continue;
            e.m_8119_();
            for (Entity p : e.m_20197_()) {
                if (p.m_213877_()) continue;
                p.m_8119_();
                e.positionRider(p);
            }
        }
        for (Entity e : entityList()) if (e.m_213877_()) removeEntity(e, e.getRemovalReason());
    }
}
