/*
 * Drives one RigidBody through client-side calls and checks position, prevPosition and rotation
 * after each: a clientTick before any state, two receiveState calls, then three ticks.
 */
package DA.daphysix.physics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Côté client : le premier état reçu est pris tel quel, les suivants sont rejoints en 2 ticks. */
class EasingTest {
    @Test
    void clientBodyEasesTowardEachSnapshot() {
        RigidBody b = new RigidBody();
        b.clientTick();
        assertFalse(b.hasNetworkState());
        b.receiveState(new Vec3f(1, 2, 3), new Vec3f(0, -1, 0), Quat.identity());
        assertTrue(b.hasNetworkState());
        assertEquals(2f, b.position.y);
        b.receiveState(new Vec3f(1, 4, 3), new Vec3f(), Quat.fromAxisAngle(0, 1, 0, (float) Math.PI / 2));
        // receiveState alone does not move a body that is already placed.
        assertEquals(2f, b.position.y);
        b.clientTick();
        // After one tick y is halfway, 2 + (4 - 2) / 2 = 3, and prevPosition keeps 2.
        assertEquals(3f, b.position.y, 1e-6);
        assertEquals(2f, b.prevPosition.y);
        b.clientTick();
        assertEquals(4f, b.position.y, 1e-6);
        // A quarter turn about y has a y component of sin(pi/4), reached on the second tick.
        assertEquals((float) Math.sin(Math.PI / 4), b.rotation.y, 1e-5);
        b.clientTick();
        assertEquals(4f, b.position.y, 1e-6);
    }
}
