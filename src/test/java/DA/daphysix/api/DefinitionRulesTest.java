/*
 * Checks how definition builders and CustomRegistry treat bad input. Negative, zero or NaN numbers
 * are refused, a missing model fails with NullPointerException, ragdoll bones and joints must
 * agree, and a registry refuses duplicates and any entry after freeze.
 */
package DA.daphysix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import DA.daphysix.registry.CustomRegistry;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;

/** Validation des définitions et règles du registre (doublons, gel). */
class DefinitionRulesTest {
    private static final ResourceLocation MODEL = new ResourceLocation("t", "objects/m.obj");

    @Test
    void invalidNumbersAndMissingModelAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> PropDef.builder().model(MODEL).mass(-1f).build());
        assertThrows(IllegalArgumentException.class, () -> PropDef.builder().model(MODEL).scale(Float.NaN).build());
        assertThrows(IllegalArgumentException.class, () -> VehicleDef.builder().model(MODEL).mass(0f).build());
        assertThrows(NullPointerException.class, () -> PropDef.builder().build());
        // Negative health is not refused; it builds with maxHealth 0.
        assertEquals(0f, PropDef.builder().model(MODEL).health(-5f).build().maxHealth);
    }

    @Test
    void ragdollBonesAndJointsMustBeConsistent() {
        // ok is reused below, where adding another bone with the first argument a to it must fail.
        RagdollDef.Builder ok = RagdollDef.builder().model(MODEL).bone("a", "a", 0, 0, 0, .1f, .1f, .1f, 1f);
        assertEquals(1, ok.build().bones.size());
        // A ragdoll with no bones is refused.
        assertThrows(IllegalArgumentException.class, () -> RagdollDef.builder().model(MODEL).build());
        assertThrows(IllegalArgumentException.class, () -> ok.bone("a", "b", 0, 0, 0, .1f, .1f, .1f, 1f).build());
        // A joint naming z, which no bone has, is refused.
        assertThrows(IllegalArgumentException.class, () -> RagdollDef.builder().model(MODEL)
                .bone("a", "a", 0, 0, 0, .1f, .1f, .1f, 1f).joint("a", "z", .5f, .5f).build());
        // A bone with a zero size is refused.
        assertThrows(IllegalArgumentException.class, () -> RagdollDef.builder().model(MODEL)
                .bone("a", "a", 0, 0, 0, 0f, .1f, .1f, 1f).build());
    }

    @Test
    void registryRefusesDuplicatesAndLateEntries() {
        CustomRegistry<String> r = new CustomRegistry<>("essai");
        ResourceLocation id = new ResourceLocation("t", "x");
        r.register(id, "a");
        // The message names the registry and the duplicated id.
        assertEquals("Duplicate registration in 'essai': t:x",
                assertThrows(IllegalArgumentException.class, () -> r.register(id, "b")).getMessage());
        r.freeze();
        assertThrows(IllegalStateException.class, () -> r.register(new ResourceLocation("t", "y"), "c"));
        // Freezing still leaves earlier entries readable.
        assertEquals("a", r.get(id).orElseThrow());
    }
}
