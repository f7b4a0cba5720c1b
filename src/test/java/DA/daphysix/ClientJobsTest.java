/*
 * Checks, through the shared Game console, that what the server simulates reaches the host's own
 * client. It covers entity copies and body states, the login-time model library transfer and how
 * it fails, driver keys, rendering, and resource reloads. Each test starts from Game.reset, drives
 * the world with console lines such as tick, use, keys and render, and compares each server entity
 * with the client entity that copy finds. Tests that break the connection or the transfer end with
 * restart, so the next test again has a running server and a logged-in client.
 */
package DA.daphysix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DA.daphysix.entity.PhysicsEntity;
import DA.daphysix.entity.PropEntity;
import DA.daphysix.entity.RagdollEntity;
import DA.daphysix.model.ModelCache;
import DA.daphysix.network.DaphysixNetwork;
import DA.daphysix.network.ModelSyncPacket;
import DA.daphysix.packs.ExternalModels;
import DA.daphysix.physics.RigidBody;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Jobs 8 (client), 11, 12 et 15 à 18 : le client de l'hôte, comme un client distant. */
class ClientJobsTest {
    /**
     * Texture the render and reload tests expect for the transferred exemple_caisse pack; it uses
     * the same daphysix_remote namespace that the login-sync test expects on the client copy's
     * model.
     */
    private static final ResourceLocation REMOTE_TEXTURE =
            new ResourceLocation("daphysix_remote", "exemple_caisse/textures/exemple_caisse.png");

    /**
     * Game is shared by every test class in the JVM, so entities, blocks, keys and player
     * positions left by an earlier test must be cleared first.
     */
    @BeforeEach
    void clean() { Game.reset(); }

    /**
     * Looks up the client-level entity that has the same m_19879_ value as the server entity; it
     * yields null once the client has dropped it, and the removal check relies on that.
     */
    private static PhysicsEntity copy(PhysicsEntity server) {
        return (PhysicsEntity) Game.HOST.client.level.m_6815_(server.m_19879_());
    }

    @Test
    void entitiesAndBodyStatesReachTheClient() {
        // Thirty ticks let the ragdoll fall and let several state updates reach the client before
        // positions are compared.
        Game.run("/daphysix ragdoll", "tick 30");
        RagdollEntity server = (RagdollEntity) Game.last("daphysix:ragdoll");
        RagdollEntity client = (RagdollEntity) copy(server);
        assertEquals(server.getDefinitionId(), client.getDefinitionId());
        // The five extra bodies must be mirrored on the client in the same order, since they are
        // compared index by index below.
        assertEquals(5, client.extraBodies.size());
        assertTrue(client.body.hasNetworkState());
        for (int i = 0; i < 5; i++) {
            RigidBody s = server.extraBodies.get(i), c = client.extraBodies.get(i);
            // A 0.3 tolerance on y and z lets the client lag the server slightly but still catches
            // a bone that was never synced; x is not compared.
            assertEquals(s.position.y, c.position.y, 0.3f, "os " + i);
            assertEquals(s.position.z, c.position.z, 0.3f, "os " + i);
        }
        // After m_146870_ on the server, one tick must be enough for the client to drop its copy
        // too.
        server.m_146870_();
        Game.run("tick");
        assertNull(copy(server));
    }

    @Test
    void loginSyncInstallsTheServerLibraryUntilLogout() throws Exception {
        // Restarting forces a fresh login, and the server library is then unpacked into a session
        // folder under .daphysix-cache.
        restart();
        Path cache = Game.DIR.resolve(".daphysix-cache");
        Path session;
        // Takes the first entry of the cache as the session folder, so exactly one session is
        // expected there.
        try (Stream<Path> s = Files.list(cache)) { session = s.findFirst().orElseThrow(); }
        assertTrue(Files.isRegularFile(session.resolve("exemple_caisse/model.json")));
        Game.run("/daphysix spawn exemple_caisse", "tick");
        PropEntity client = (PropEntity) copy(Game.last("daphysix_models:exemple_caisse"));
        // The daphysix_remote namespace shows the definition was resolved from the received
        // library.
        assertEquals("daphysix_remote", client.getDef().model.m_135827_());
        // The next logout and login must delete the previous session folder.
        restart();
        assertFalse(Files.exists(session));
    }

    @Test
    void corruptTransferDisconnectsWithItsMessage() throws Exception {
        Game.HOST.stopServer();
        Game.HOST.startServer();
        byte[] bundle = ExternalModels.serverBundle();
        // Flipping one bit in the middle keeps the length right, so only the digest check at END
        // can catch it and produce the corrupt-transfer message.
        bundle[bundle.length / 2] ^= 1;
        ServerPlayer player = Game.HOST.player;
        // Sends DATA chunks of 24 KiB tagged with their offsets; for a 60000-byte bundle the
        // offsets are 0, 24576 and 49152, and Math.min clamps the last chunk to 10848 bytes.
        for (int off = 0; off < bundle.length; off += 24 * 1024)
            send(player, new ModelSyncPacket(ModelSyncPacket.DATA, off,
                    Arrays.copyOfRange(bundle, off, Math.min(bundle.length, off + 24 * 1024))));
        // END carries the total length and an empty payload.
        send(player, new ModelSyncPacket(ModelSyncPacket.END, bundle.length, new byte[0]));
        List<String> out = Game.run("tick");
        assertTrue(out.contains("Déconnecté du serveur : DAPhysiX : transfert des modeles impossible (Transfert incomplet ou corrompu)."), out.toString());
        // The server side of the connection must be closed too, not just the message printed.
        assertFalse(player.f_8906_.connection.isConnected());
        // Reconnects so that later tests have a live player.
        restart();
    }

    @Test
    void secondStartDuringATransferDisconnects() {
        restart();
        // A START arriving after the login transfer must be refused with the already-started
        // message; its length and payload values play no part.
        send(Game.HOST.player, new ModelSyncPacket(ModelSyncPacket.START, 100, new byte[32]));
        assertTrue(Game.run("tick").contains(
                "Déconnecté du serveur : DAPhysiX : transfert des modeles impossible (Transfert deja commence)."));
        restart();
    }

    /**
     * Sends a packet to this one player over the mod channel, as the server does.
     */
    private static void send(ServerPlayer p, ModelSyncPacket packet) {
        DaphysixNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet);
    }

    /**
     * Quits through the console, then starts a new server and ticks five times so that login and
     * library sync finish before the test goes on.
     */
    private static void restart() {
        Game.run("quit");
        Game.HOST.startServer();
        Game.run("tick 5");
    }

    @Test
    void driverKeysDriveSteerAndBrake() {
        // Forty ticks let the buggy settle on its wheels before anyone boards.
        Game.run("/daphysix buggy", "tick 40");
        PhysicsEntity buggy = Game.last("daphysix:buggy");
        // use boards the buggy as driver; throttle with no steering must carry it beyond z = 5
        // within 20 ticks.
        Game.run("use " + buggy.m_19879_(), "keys 1 0", "tick 20");
        assertTrue(buggy.m_20189_() > 5, "z=" + buggy.m_20189_());
        Game.run("keys 1 1", "tick 15");
        // Adding steering pushes the buggy sideways, past x = 1.
        assertTrue(buggy.m_20185_() > 1, "x=" + buggy.m_20185_());
        Game.run("keys 0 0 1", "tick 30");
        // After 30 ticks of braking, both horizontal speeds must be under 0.3.
        assertTrue(Math.abs(buggy.body.velocity.z) < 0.3 && Math.abs(buggy.body.velocity.x) < 0.3);
    }

    @Test
    void passengerWhoDoesNotDriveSendsNothing() {
        Game.run("/daphysix buggy", "tick 40");
        PhysicsEntity buggy = Game.last("daphysix:buggy");
        // Another player boards first, so the host player who uses the buggy afterwards rides
        // without driving.
        ServerPlayer driver = new ServerPlayer(Game.HOST.level);
        Game.HOST.level.m_7967_(driver);
        driver.m_20329_(buggy);
        Connection server = Game.HOST.player.f_8906_.connection;
        Consumer<Object> receiver = server.receiver;
        AtomicInteger payloads = new AtomicInteger();
        // Wraps the server connection's receiver so it counts SimpleChannel payloads while still
        // passing each packet on; finally puts the original receiver back.
        server.receiver = p -> { if (p instanceof SimpleChannel.Payload) payloads.incrementAndGet(); receiver.accept(p); };
        try {
            Game.run("use " + buggy.m_19879_(), "keys 1 0", "tick 20");
        } finally {
            server.receiver = receiver;
        }
        assertEquals(copy(buggy), Minecraft.m_91087_().f_91074_.m_20202_());
        // The client copy of the buggy reports the other player, not the host, through m_146895_.
        assertEquals(driver.m_19879_(), copy(buggy).m_146895_().m_19879_());
        // Keys pressed by a passenger must send no payload at all to the server.
        assertEquals(0, payloads.get());
        // Without driver input the buggy must not move: it stays within 0.2 of z = 3.5.
        assertEquals(3.5, buggy.m_20189_(), 0.2);
        driver.m_146870_();
    }

    @Test
    void renderDrawsEntitiesBlockAndArmorWithTheirTextures() {
        // Spawns the built-in crate, the transferred pack, the pack whose PNG holds only a header,
        // a ragdoll, a model block and a worn helmet, then ticks so the client has them all.
        Game.run("/daphysix crate", "/daphysix spawn exemple_caisse", "/daphysix spawn tache", "/daphysix ragdoll",
                "setblock 3 0 5 daphysix:socle", "equip head daphysix:casque", "tick 3");
        List<String> lines = Game.run("render");
        String all = String.join("\n", lines);
        // Each expected line gives the renderer, the render type with its texture, and the vertex
        // count; the ragdoll's 288 vertices are six times the 48 of one crate model.
        assertTrue(all.contains("daphysix:prop | entity_solid daphysix:runtime/white : 48 sommets"), all);
        assertTrue(all.contains("daphysix:prop | entity_solid " + REMOTE_TEXTURE + " : 48 sommets"), all);
        // The texture cut to its 40-byte header falls back to missingno and does not break the
        // render.
        assertTrue(all.contains("daphysix:prop | entity_solid minecraft:missingno : 48 sommets"), all);
        assertTrue(all.contains("daphysix:ragdoll | entity_solid daphysix:runtime/white : 288 sommets"), all);
        // The socle is drawn half-sized around (3.5, 0, 5.5), so each axis spans 0.5: x from 3.25
        // to 3.75.
        assertTrue(all.contains("bloc daphysix:socle [3, 0, 5] | entity_solid daphysix:runtime/white : 48 sommets de (3.25, -0.25, 5.25) à (3.75, 0.25, 5.75)"), all);
        // The helmet box spans 0.56 on each axis, x from 0.22 to 0.78, with its bottom at y 1.13.
        assertTrue(all.contains("joueur | entity_solid daphysix:runtime/white : 48 sommets de (0.22, 1.13, 0.22) à (0.78, 1.69, 0.78)"), all);
        assertInstanceOf(DynamicTexture.class, Minecraft.m_91087_().m_91097_().getTexture(REMOTE_TEXTURE));
    }

    @Test
    void resourceReloadDropsModelsAndTextures() {
        // Renders once so that the crate model is cached and the remote texture is uploaded.
        Game.run("/daphysix spawn exemple_caisse", "tick 3", "render");
        var before = ModelCache.get(new ResourceLocation("daphysix", "objects/crate.obj")).orElseThrow();
        // A resources reload must drop the remote texture and the cached model, so the next
        // ModelCache.get parses the model again into a new object.
        Game.run("resources");
        assertNull(Minecraft.m_91087_().m_91097_().getTexture(REMOTE_TEXTURE));
        assertNotSame(before, ModelCache.get(new ResourceLocation("daphysix", "objects/crate.obj")).orElseThrow());
        // Rendering again uploads the remote texture anew.
        Game.run("render");
        assertInstanceOf(DynamicTexture.class, Minecraft.m_91087_().m_91097_().getTexture(REMOTE_TEXTURE));
    }
}
