/*
 * Exercises server-side behaviour from the Game console. It covers buggy suspension, ragdoll
 * joints, boarding and driver input with its timeout, prop damage, entity reload, world teardown
 * with body eviction, and an addon block and armor. Each test starts from Game.reset and reads
 * physics state directly from entities and their RigidBody objects after a set number of ticks.
 * Tests that change shared state, such as Config.maxBodiesPerDim, the connection receiver or the
 * running server, restore it in a finally block or at the end.
 */
package DA.daphysix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DA.daphysix.api.DaphysixAPI;
import DA.daphysix.entity.PhysicsEntity;
import DA.daphysix.entity.PropEntity;
import DA.daphysix.entity.RagdollEntity;
import DA.daphysix.entity.VehicleEntity;
import DA.daphysix.network.DaphysixNetwork;
import DA.daphysix.network.VehicleInputPacket;
import DA.daphysix.physics.PhysicsWorld;
import DA.daphysix.physics.PhysicsWorlds;
import DA.daphysix.physics.RigidBody;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Jobs 3, 4, 8 (serveur), 9, 10, 13 et 14 à 16 (serveur) depuis la console de l'hôte. */
class ServerJobsTest {

    @BeforeEach
    void clean() { Game.reset(); }

    @Test
    void buggyRestsOnItsFourWheels() {
        // Sixty ticks let the buggy land and settle.
        Game.run("/daphysix buggy", "tick 60");
        VehicleEntity buggy = (VehicleEntity) Game.last("daphysix:buggy");
        assertEquals(4, buggy.getVehicleBody().wheelCount());
        // Every wheel's suspension must be under 0.3, so all four carry the body.
        for (int i = 0; i < 4; i++) assertTrue(buggy.getVehicleBody().wheel(i).getSuspensionLength() < 0.3f, "roue " + i);
        // Resting on its wheels keeps the body between 0.4 and 0.6 above the floor at y = 0.
        assertTrue(buggy.m_20186_() > 0.4 && buggy.m_20186_() < 0.6, "y=" + buggy.m_20186_());
    }

    @Test
    void ragdollFallsJoinedAndRests() {
        Game.run("/daphysix ragdoll", "tick 80");
        RagdollEntity r = (RagdollEntity) Game.last("daphysix:ragdoll");
        assertEquals(5, r.extraBodies.size());
        for (RigidBody b : r.extraBodies) {
            // Every bone must stay within 1.0 of the root body; a larger gap means a joint has
            // come apart.
            float dx = b.position.x - r.body.position.x, dy = b.position.y - r.body.position.y, dz = b.position.z - r.body.position.z;
            assertTrue(Math.sqrt(dx * dx + dy * dy + dz * dz) < 1.0, "os détaché");
            // The bones lie on the floor, above y = 0 and below 0.6.
            assertTrue(b.position.y > 0f && b.position.y < 0.6f, "y=" + b.position.y);
        }
        // A root vertical speed under 0.2 shows the ragdoll has come to rest.
        assertTrue(Math.abs(r.body.velocity.y) < 0.2f);
    }

    @Test
    void boardingSeatsAndDriverInput() {
        Game.run("/daphysix buggy", "tick 40");
        VehicleEntity buggy = (VehicleEntity) Game.last("daphysix:buggy");
        int id = buggy.m_19879_();
        // The host player boards first and so becomes the driver.
        Game.run("use " + id);
        ServerPlayer second = new ServerPlayer(Game.HOST.level), third = new ServerPlayer(Game.HOST.level);
        Game.HOST.level.m_7967_(second);
        Game.HOST.level.m_7967_(third);
        buggy.m_6096_(second, net.minecraft.world.InteractionHand.MAIN_HAND);
        buggy.m_6096_(third, net.minecraft.world.InteractionHand.MAIN_HAND);
        // Only two seats are filled: second becomes the passenger, and third is refused and rides
        // nothing.
        assertEquals(List.of(Game.HOST.player, second), buggy.m_20197_());
        assertNull(third.m_20202_());
        Game.run("tick");
        // After a tick the passenger sits 0.5 behind the driver along z.
        assertEquals(Game.HOST.player.m_20189_() - 0.5, second.m_20189_(), 1e-3);

        double z0 = buggy.m_20189_();
        for (int i = 0; i < 30; i++) {
            // Each tick the driver sends full throttle through the channel, while a conflicting
            // input from the passenger is handed in directly.
            DaphysixNetwork.CHANNEL.sendToServer(new VehicleInputPacket(id, 1f, 0f, false));
            buggy.acceptInput(second, -1f, 1f, true); // pas le conducteur : ignoré
            Game.run("tick");
        }
        // Thirty ticks of throttle must move the buggy more than 1.5 along z.
        assertTrue(buggy.m_20189_() - z0 > 1.5, "dz=" + (buggy.m_20189_() - z0));
        // Packets sent by the host client stop reaching the server for 60 ticks, so the last input
        // expires and the buggy must coast down below 0.5.
        var connection = Game.HOST.player.f_8906_.connection;
        var receiver = connection.receiver;
        connection.receiver = p -> {}; // plus aucune entrée n'arrive : elle expire au bout de 10 ticks
        try {
            Game.run("tick 60");
        } finally {
            connection.receiver = receiver;
        }
        assertTrue(Math.abs(buggy.body.velocity.z) < 0.5f, "v=" + buggy.body.velocity.z);
        second.m_146870_();
        third.m_146870_();
    }

    @Test
    void propWithHealthBreaksAndCrateOnlyWakes() {
        // Spawns the addon barrel directly through the API at (0.5, 2, 3.5).
        PropEntity barrel = DaphysixAPI.spawnProp(Game.HOST.level, new ResourceLocation("daphysix_exemple", "tonneau"), 0.5, 2, 3.5);
        Game.run("/daphysix crate", "tick 80");
        PhysicsEntity crate = Game.last("daphysix:crate");
        // After 80 ticks the crate has gone to sleep, so its native body is inactive.
        assertFalse(crate.body.nativeObject().isActive());
        assertEquals("attack : true", Game.run("attack " + barrel.m_19879_() + " 6").get(1));
        assertFalse(barrel.m_213877_());
        // A second hit of 6 destroys the barrel.
        Game.run("attack " + barrel.m_19879_() + " 6");
        assertTrue(barrel.m_213877_());
        // The crate does not break: a hit of 50 is reported false and only wakes its body.
        assertEquals("attack : false", Game.run("attack " + crate.m_19879_() + " 50").get(1));
        assertTrue(crate.body.nativeObject().isActive());
        assertFalse(crate.m_213877_());
    }

    @Test
    void reloadKeepsDefinitionMotionAndRagdollBones() {
        Game.run("/daphysix crate", "/daphysix ragdoll", "tick 8");
        PhysicsEntity crate = Game.last("daphysix:crate");
        // Gives the crate a spin so that reload can be checked to keep angular velocity as well.
        crate.body.setAngularVelocity(new DA.daphysix.physics.Vec3f(0, 2, 0));
        RagdollEntity ragdoll = (RagdollEntity) Game.last("daphysix:ragdoll");
        // Records the crate's vertical speed and rotation and the height of ragdoll bone 3 before
        // the reload.
        float vy = crate.body.velocity.y, qy = crate.body.rotation.y, bone = ragdoll.extraBodies.get(3).position.y;
        // reload replaces each entity with a new one, and the crate's motion must carry over
        // exactly.
        Game.run("reload");
        PhysicsEntity crate2 = Game.last("daphysix:crate");
        RagdollEntity ragdoll2 = (RagdollEntity) Game.last("daphysix:ragdoll");
        assertTrue(crate.m_213877_() && crate2 != crate);
        assertEquals(vy, crate2.body.velocity.y);
        assertEquals(qy, crate2.body.rotation.y);
        assertEquals(2f, crate2.body.angularVelocity.y);
        // The new crate's definition still gives a mass of 30.
        assertEquals(30f, ((PropEntity) crate2).getDef().mass);
        // The ragdoll is checked after one tick: six bones, with bone 3 within 0.1 of its old
        // height.
        Game.run("tick");
        assertEquals(6, ragdoll2.bones.size());
        assertEquals(bone, ragdoll2.extraBodies.get(3).position.y, 0.1f);
    }

    @Test
    void worldsAreDisposedOnStopAndBodiesEvictedOrDiscarded() {
        Game.run("/daphysix crate", "tick");
        PhysicsWorld world = PhysicsWorlds.find(Game.HOST.level);
        // Keeps the cap so that finally can restore it for the other tests.
        int cap = Config.maxBodiesPerDim;
        try {
            // With a cap of 1, spawning a second crate must evict a body, leaving one.
            Config.maxBodiesPerDim = 1;
            Game.run("/daphysix crate", "tick 2");
            assertEquals(1, world.bodyCount());
        } finally {
            Config.maxBodiesPerDim = cap;
        }
        // (100, 2, 100) lies outside the stone patch that reset lays down, so this crate falls and
        // must be removed within 150 ticks.
        PropEntity faller = DaphysixAPI.spawnProp(Game.HOST.level, Daphysix.id("crate"), 100, 2, 100);
        Game.run("tick 150");
        assertTrue(faller.m_213877_());

        var oldLevel = Game.HOST.level;
        // Quitting stops the server; the world is then unregistered and emptied, and it refuses
        // new bodies with IllegalStateException.
        Game.run("quit");
        assertNull(PhysicsWorlds.find(oldLevel));
        assertEquals(0, world.bodyCount());
        org.junit.jupiter.api.Assertions.assertThrows(IllegalStateException.class, () -> world.addBody(new RigidBody()));
        // Starts a new server for the tests that follow.
        Game.HOST.startServer();
    }

    @Test
    void addonBlockAndArmor() {
        assertEquals("setblock : daphysix:socle [0, 0, 3], collision 0.5, dureté 1.5, résistance 6.0, son stone, lumière 7",
                Game.run("setblock 0 0 3 daphysix:socle").get(1));
        Game.run("/daphysix crate", "tick 50");
        // A crate rests at y 0.5 on the floor; on the half-block collision of the socle it rests
        // near 1.0.
        assertEquals(1.0, Game.last("daphysix:crate").m_20186_(), 0.1);
        assertEquals("equip : daphysix:casque (HEAD), défense 3, robustesse 0.0, durabilité 250",
                Game.run("equip head daphysix:casque").get(1));
        // assertSame on the class requires exactly CustomArmorItem, not a subclass.
        assertSame(DA.daphysix.item.CustomArmorItem.class, Game.HOST.player.m_6844_(net.minecraft.world.entity.EquipmentSlot.HEAD).m_41720_().getClass());
    }
}
