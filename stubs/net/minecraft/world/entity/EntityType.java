// Stand-in for the host (Minecraft): an entity type and its builder.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    public final float width, height;
    public final int trackingRange, updateInterval;

    public EntityType(EntityFactory<T> factory, float width, float height, int trackingRange, int updateInterval) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.trackingRange = trackingRange;
        this.updateInterval = updateInterval;
    }

    /** create(Level). */
    public T m_20615_(Level level) { return factory.create(this, level); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f, height = 1.8f;
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /** of(factory, category). */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            // The category is dropped here; Minecraft's builder keeps it for the type.
            return new Builder<>(factory);
        }

        public Builder<T> m_20699_(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> m_20702_(int range) { this.trackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { this.updateInterval = interval; return this; }
        /** build(name). */
        public EntityType<T> m_20712_(String name) { return new EntityType<>(factory, width, height, trackingRange, updateInterval); }
    }
}
