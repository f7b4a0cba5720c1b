/*
 * Keeps a set of static Bullet bodies, one per block position, around the dynamic bodies in the
 * physics space. Each update builds the set of block positions near every body that has a native
 * object. It then removes stale entries and rebuilds those whose collision boxes changed. Any
 * change wakes all bodies so that resting ones react. The blocks map and the space must stay in
 * step, so bodies should only enter or leave the space through update and dispose.
 */
package DA.daphysix.physics;

import com.jme3.bounding.BoundingBox;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.collision.shapes.BoxCollisionShape;
import com.jme3.bullet.collision.shapes.CompoundCollisionShape;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.math.Vector3f;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Lazy static collision around dynamic bodies.
 *
 * <p>Only the block collision shapes in the area swept by each body's
 * bounding box become temporary static rigid bodies; they are reconciled on
 * every update.</p>
 */
final class TerrainCollisions {

    private final Level level;
    private final PhysicsSpace space;
    /**
     * Each value's body has been added to space and not yet removed, keyed by the block position
     * it was built for.
     */
    private final Map<BlockPos, Entry> blocks = new HashMap<>();

    TerrainCollisions(Level level, PhysicsSpace space) {
        this.level = level;
        this.space = space;
    }

    void update(Iterable<RigidBody> bodies, float dtSeconds) {
        Set<BlockPos> needed = new HashSet<>();
        for (RigidBody rb : bodies) {
            // A body with no shape has no native object, so it adds no block positions.
            if (rb.nativeObject() == null) continue;
            BoundingBox bounds = rb.nativeObject().boundingBox(null);
            Vector3f min = bounds.getMin(null);
            Vector3f max = bounds.getMax(null);
            AABB area = new AABB(min.x, min.y, min.z, max.x, max.y, max.z)
                    .m_82363_(rb.velocity.x * dtSeconds, rb.velocity.y * dtSeconds,
                            rb.velocity.z * dtSeconds)
                    .m_82400_(2.0);
            // Columns whose x >> 4, z >> 4 fail m_7232_ are skipped; the shift rounds down, so x =
            // -17 gives -2.
            for (int x = Mth.m_14107_(area.f_82288_); x <= Mth.m_14107_(area.f_82291_); x++)
                for (int z = Mth.m_14107_(area.f_82290_); z <= Mth.m_14107_(area.f_82293_); z++) {
                    if (!level.m_7232_(x >> 4, z >> 4)) continue;
                    // Clamping y between m_141937_ and m_151558_ - 1 keeps positions outside that
                    // range out of the needed set.
                    for (int y = Math.max(level.m_141937_(), Mth.m_14107_(area.f_82289_));
                            y <= Math.min(level.m_151558_() - 1, Mth.m_14107_(area.f_82292_)); y++) {
                        needed.add(new BlockPos(x, y, z));
                    }
                }
        }
        // Positions absent from this update's set leave the space first, so the map holds only
        // needed positions before rebuilding.
        Iterator<Map.Entry<BlockPos, Entry>> gone = blocks.entrySet().iterator();
        while (gone.hasNext()) {
            Map.Entry<BlockPos, Entry> entry = gone.next();
            if (needed.contains(entry.getKey())) continue;
            space.remove(entry.getValue().body);
            gone.remove();
        }

        boolean changed = false;
        for (BlockPos pos : needed) {
            List<AABB> local = level.m_8055_(pos).m_60812_(level, pos).m_83299_();
            Entry old = blocks.get(pos);
            // List.equals compares boxes in order, so an identical box list reuses the existing
            // body instead of rebuilding it.
            if (old != null && old.boxes.equals(local)) continue;
            if (old != null) { space.remove(old.body); blocks.remove(pos); changed = true; }
            // An empty box list leaves no body, and no map entry, at this position.
            if (local.isEmpty()) continue;

            CompoundCollisionShape shape = new CompoundCollisionShape();
            for (AABB b : local) {
                // Each part is a box with half the AABB's size, placed at its centre. A box
                // spanning y 0 to 0.5 gives half-height 0.25 at offset 0.25, covering pos.y to
                // pos.y + 0.5.
                BoxCollisionShape part = new BoxCollisionShape(
                        (float) b.m_82362_() / 2f, (float) b.m_82376_() / 2f, (float) b.m_82385_() / 2f);
                shape.addChildShape(part, new Vector3f(
                        (float) ((b.f_82288_ + b.f_82291_) / 2d),
                        (float) ((b.f_82289_ + b.f_82292_) / 2d),
                        (float) ((b.f_82290_ + b.f_82293_) / 2d)));
            }
            // A mass of zero makes the body static in Bullet.
            PhysicsRigidBody terrain = new PhysicsRigidBody(shape, 0f);
            terrain.setPhysicsLocation(new Vector3f(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
            terrain.setFriction(0.8f);
            terrain.setRestitution(0f);
            space.add(terrain);
            blocks.put(pos, new Entry(local, terrain));
            changed = true;
        }
        // Bodies asleep against changed terrain would otherwise not respond to the new or removed
        // blocks.
        if (changed) for (RigidBody b : bodies) b.wake();
    }

    void dispose() {
        for (Entry e : blocks.values()) space.remove(e.body);
        blocks.clear();
    }

    private record Entry(List<AABB> boxes, PhysicsRigidBody body) {}
}
