/*
 * Prop entity whose mass, friction, restitution, CCD and health come from a PropDef looked up by
 * definition id. On the server, m_6469_ subtracts damage from health and removes the entity with
 * reason KILLED at zero or below; saved health overrides the definition's maximum.
 */
package DA.daphysix.entity;

import DA.daphysix.api.PropDef;
import DA.daphysix.packs.ExternalModels;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Rigid prop entity. Mass, friction, restitution and health come from a PropDef. */
public class PropEntity extends PhysicsEntity {

    private PropDef def;
    private float health;

    public PropEntity(EntityType<PropEntity> type, Level level) { super(type, level); }

    @Override protected void onDefinitionSet(ResourceLocation id) {
        // An id with no PropDef leaves def null, so resolveModelLocation returns null and getScale
        // returns 1.
        this.def = null;
        ExternalModels.propDefinition(id, this.m_9236_().f_46443_).ifPresent(d -> {
            this.def = d;
            this.health = d.maxHealth;
            this.body.despawnableWhenOverCap = !d.persistent;
            // Server only: the model is loaded as soon as def is set, because resolveModelLocation
            // needs def.
            if (!this.m_9236_().f_46443_) ensureModelLoaded();
            this.body.setMass(d.mass).setFriction(d.friction).setRestitution(d.restitution)
                    .setLinearDamping(0.05f).setAngularDamping(0.2f);
            // The CCD value is half the scale, at least 0.1, then halved again; a scale of 1 gives
            // 0.25.
            float hx = Math.max(0.1f, d.scale * 0.5f);
            this.body.enableCCD(1.0f, hx * 0.5f);
        });
    }
    @Override protected ResourceLocation resolveModelLocation(ResourceLocation id) { return this.def != null ? this.def.model : null; }
    @Override protected float getScale() { return this.def != null ? this.def.scale : 1.0f; }
    public PropDef getDef() { return this.def; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Client calls are refused. Any server hit wakes the body, even when there is no health to
        // lose (no def, or maxHealth of zero or less), and that case returns false.
        if (this.m_9236_().f_46443_) return false;
        this.body.wake();
        if (this.def == null || this.def.maxHealth <= 0) return false;
        this.health -= amount;
        if (this.health <= 0) this.m_142687_(Entity.RemovalReason.KILLED);
        return true;
    }

    @Override public boolean m_6087_() { return true; }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Read after super.m_7378_, so a saved value wins over the maxHealth assigned if
        // onDefinitionSet ran during that call.
        if (tag.m_128441_("Health")) this.health = tag.m_128457_("Health");
    }
    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Health", this.health);
    }
}
