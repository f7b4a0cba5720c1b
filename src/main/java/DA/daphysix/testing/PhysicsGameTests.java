/*
 * Game tests that spawn props, vehicles and ragdolls over built terrain and check at fixed points
 * that their physics bodies rest, fall, collide, persist and clean up. One test also runs the
 * external model bundle from server to client cache. Each test builds its own ground, schedules
 * its checks, removes what it spawned and then ends.
 */
package DA.daphysix.testing;

import DA.daphysix.Daphysix;
import DA.daphysix.api.PropDef;
import DA.daphysix.entity.PropEntity;
import DA.daphysix.entity.RagdollEntity;
import DA.daphysix.entity.SpawnHelper;
import DA.daphysix.entity.VehicleEntity;
import DA.daphysix.model.ModelCache;
import DA.daphysix.model.ObjLoader;
import DA.daphysix.model.ObjModel;
import DA.daphysix.packs.ExternalModels;
import DA.daphysix.packs.ModelBundle;
import DA.daphysix.packs.ModelPack;
import DA.daphysix.physics.PhysicsWorlds;
import DA.daphysix.physics.VehicleBody;

import com.jme3.bullet.objects.PhysicsRigidBody;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder(Daphysix.MODID)
@PrefixGameTestTemplate(false)
public final class PhysicsGameTests {
    /**
     * Builds the bundle the server would send and feeds it to a receiver sized and hashed from the
     * same bytes. It then extracts the result into a temporary cache and checks that installing it
     * as remote content leaves the server definitions unchanged.
     */
    @GameTest(m_177046_ = "physics_test", m_177042_ = 40)
    public static void serverModelsRoundTrip(GameTestHelper h) throws Exception {
        byte[] bytes = ExternalModels.serverBundle();
        ModelBundle.Receiver receiver = new ModelBundle.Receiver(bytes.length,
                ModelBundle.hash(bytes));
        // Feed the bundle in chunks, as the network transfer does
        for (int offset = 0; offset < bytes.length; ) {
            // This caps the last chunk at the end of the bundle. For a bundle 2.5 times
            // CHUNK_BYTES long, the loop appends two full chunks and one half chunk, at offsets 0,
            // CHUNK_BYTES and 2*CHUNK_BYTES.
            int end = Math.min(bytes.length, offset + ModelBundle.CHUNK_BYTES);
            receiver.append(offset, Arrays.copyOfRange(bytes, offset, end));
            offset = end;
        }
        Path cache = Files.createTempDirectory("daphysix-transfer-test-");
        try {
            ModelBundle.extract(receiver.finish(), cache);
            ExternalModels.installRemote(cache);
            ResourceLocation id = new ResourceLocation(ExternalModels.NAMESPACE, "exemple_caisse");
            // The same id is resolved once with false and once with true. The checks below expect
            // the first to keep the server namespace and the second to use the remote namespace
            // with mass 30.
            PropDef server = ExternalModels.propDefinition(id, false).orElseThrow();
            PropDef client = ExternalModels.propDefinition(id, true).orElseThrow();
            h.m_246336_(server.model.m_135827_().equals(ExternalModels.NAMESPACE), "Server definitions were overwritten");
            h.m_246336_(client.model.m_135827_().equals(ExternalModels.REMOTE_NAMESPACE) && client.mass == 30.0F,
                    "Client definition was not restored");
            ObjModel obj = ObjLoader.load(null, client.model).orElseThrow();
            h.m_246336_(obj.allTriangles().size() == 12, "Transferred OBJ is incomplete");
            // Every mesh texture of the transferred model must open from the external source and
            // pass PNG validation, or the test throws.
            for (ObjModel.Mesh mesh : obj.meshes.values()) {
                try (InputStream input = ExternalModels.open(mesh.texture)) {
                    ModelPack.validatePng(input);
                }
            }
        } finally {
            // Remote content is cleared before the cache folder is deleted, and both steps run
            // even when a check above throws.
            ExternalModels.clearRemote();
            // Delete deepest paths first so directories are empty when removed
            try (Stream<Path> files = Files.walk(cache)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
            }
        }
        h.m_177412_();
    }

    @GameTest(m_177046_ = "physics_test", m_177042_ = 120)
    public static void importedModelFromFolder(GameTestHelper h) {
        // Expects the example folder to be imported with the shared models layout, its OBJ to have
        // 12 triangles and every mesh to use the folder's own texture. It then spawns the prop and
        // checks its mass and resting height.
        floor(h);
        var pack = ExternalModels.get("exemple_caisse");
        h.m_246336_(pack != null, "Example model folder was not imported");
        h.m_246336_(pack.model.equals("models/exemple_caisse.obj"), "New shared models layout was not used");
        var loc = ExternalModels.location(pack, pack.model);
        var mesh = ModelCache.getServer(loc).orElseThrow();
        h.m_246336_(mesh.allTriangles().size() == 12, "Imported OBJ faces missing");
        h.m_246336_(mesh.meshes.values().stream().allMatch(m -> m.texture != null
                && m.texture.toString().equals("daphysix_models:exemple_caisse/textures/exemple_caisse.png")),
                "External texture override missing");
        var p = h.m_177227_(new Vec3(3.5, 5.0, 3.5));
        var e = SpawnHelper.spawnProp(h.m_177100_(), new ResourceLocation(ExternalModels.NAMESPACE, "exemple_caisse"), p.f_82479_, p.f_82480_, p.f_82481_);
        h.m_177127_(75L, () -> {
            h.m_246336_(e.getDef() != null && e.body.mass() == 30.0F, "External definition not applied");
            // A resting center 2.5 below the spawn height, within 0.15, is the same target the
            // built-in crate has in terrainAndBlockRemoval.
            h.m_246336_(Math.abs(e.m_20186_() - (p.f_82480_ - 2.5)) < 0.15, "Imported object did not collide with terrain");
            e.m_146870_(); h.m_177412_();
        });
    }

    /**
     * Lays an 8 by 8 layer at y 1 for x and z from 0 to 7, which covers every spawn column its
     * callers use.
     */
    private static void floor(GameTestHelper h) {
        for (int x = 0; x < 8; x++) for (int z = 0; z < 8; z++) h.m_177107_(x, 1, z, Blocks.f_50069_);
    }

    @GameTest(m_177046_ = "physics_test", m_177042_ = 140)
    public static void terrainAndBlockRemoval(GameTestHelper h) {
        floor(h);
        Vec3 p = h.m_177227_(new Vec3(3.5, 5.0, 3.5));
        PropEntity e = SpawnHelper.spawnProp(h.m_177100_(), Daphysix.id("crate"), p.f_82479_, p.f_82480_, p.f_82481_);
        h.m_177127_(70L, () -> {
            h.m_246336_(e.getDef() != null, "Prop definition missing");
            h.m_246336_(Math.abs(e.m_20186_() - (p.f_82480_ - 2.5)) < 0.15, "Crate did not rest on the Minecraft floor: " + e.m_20186_());
            // Replaces the 3 by 3 patch at x and z 2 to 4, centered on the crate's column at 3.5,
            // 3.5, while the outer ring of the floor stays in place; the later check treats this
            // as removing the crate's support.
            for (int x = 2; x <= 4; x++) for (int z = 2; z <= 4; z++) h.m_177107_(x, 1, z, Blocks.f_50016_);
        });
        h.m_177127_(95L, () -> {
            // Passes only when the crate has dropped more than 0.5 below its 2.5 resting offset,
            // that is, more than 3.0 below spawn.
            h.m_246336_(e.m_20186_() < p.f_82480_ - 3.0, "Crate did not fall after removing its support");
            e.m_146870_(); h.m_177412_();
        });
    }

    @GameTest(m_177046_ = "physics_test", m_177042_ = 140)
    public static void slabCollision(GameTestHelper h) {
        // Fills the same 8 by 8 area with a different block instead of calling floor. The check
        // expects the crate to settle 0.5 lower than on that floor, at 3.0 below spawn.
        for (int x = 0; x < 8; x++) for (int z = 0; z < 8; z++) h.m_177107_(x, 1, z, Blocks.f_50404_);
        Vec3 p = h.m_177227_(new Vec3(3.5, 5.0, 3.5));
        PropEntity e = SpawnHelper.spawnProp(h.m_177100_(), Daphysix.id("crate"), p.f_82479_, p.f_82480_, p.f_82481_);
        h.m_177127_(80L, () -> {
            h.m_246336_(Math.abs(e.m_20186_() - (p.f_82480_ - 3.0)) < 0.15, "Slab collision treated as full cube: " + e.m_20186_());
            e.m_146870_(); h.m_177412_();
        });
    }

    @GameTest(m_177046_ = "physics_test", m_177042_ = 140)
    public static void vehicleAndCleanup(GameTestHelper h) {
        floor(h);
        Vec3 p = h.m_177227_(new Vec3(3.5, 4.0, 3.5));
        VehicleEntity e = SpawnHelper.spawnVehicle(h.m_177100_(), Daphysix.id("buggy"), p.f_82479_, p.f_82480_, p.f_82481_, 45f);
        h.m_177127_(60L, () -> {
            VehicleBody v = e.getVehicleBody();
            // The entity's generic body field must be the very same object as its vehicle body,
            // compared by reference.
            h.m_246336_(v != null && e.body == v, "Vehicle is not using its authoritative body");
            h.m_246336_(v.wheelCount() == 4, "Missing wheels");
            h.m_246336_(e.m_20186_() < p.f_82480_ && e.m_20186_() > p.f_82480_ - 2.0, "Vehicle fell through terrain");
            h.m_246336_(Math.abs(e.m_20185_() - v.position.x) < 0.001, "Entity and Bullet disagree");
            // The native body is captured before removal, so the leak check scheduled 2 later does
            // not depend on the removed entity still exposing it.
            PhysicsRigidBody nativeBody = v.nativeObject();
            e.m_146870_();
            h.m_177306_(2L, () -> {
                h.m_277053_(PhysicsWorlds.of(h.m_177100_()).rawSpace().contains(nativeBody), "Vehicle leaked on removal");
                h.m_177412_();
            });
        });
    }

    @GameTest(m_177046_ = "physics_test", m_177042_ = 140)
    public static void ragdollAndPersistence(GameTestHelper h) {
        floor(h);
        Vec3 p = h.m_177227_(new Vec3(3.5, 4.0, 3.5));
        RagdollEntity e = SpawnHelper.spawnRagdoll(h.m_177100_(), Daphysix.id("ragdoll"), p.f_82479_, p.f_82480_, p.f_82481_);
        h.m_177127_(60L, () -> {
            // Expects 6 bones and 5 extra bodies; the reload check recounts only the bones.
            h.m_246336_(e.bones.size() == 6 && e.extraBodies.size() == 5, "Missing ragdoll bodies");
            h.m_246336_(e.m_20186_() > p.f_82480_ - 3.0, "Ragdoll fell through terrain");
            CompoundTag tag = new CompoundTag(); e.m_20240_(tag);
            RagdollEntity restored = SpawnHelper.RAGDOLL.get().m_20615_(h.m_177100_());
            // The original is removed before the restored entity is added, so the later check sees
            // only the copy built from the saved tag.
            restored.m_20258_(tag); e.m_146870_(); h.m_177100_().m_7967_(restored);
            h.m_177306_(4L, () -> {
                h.m_246336_(restored.getDef() != null && restored.bones.size() == 6, "Ragdoll NBT reload failed");
                restored.m_146870_(); h.m_177412_();
            });
        });
    }

    @GameTest(m_177046_ = "physics_test", m_177042_ = 160)
    public static void drivingAndInputOwnership(GameTestHelper h) {
        floor(h);
        Vec3 p = h.m_177227_(new Vec3(3.5, 3.0, 2.5));
        VehicleEntity e = SpawnHelper.spawnVehicle(h.m_177100_(), Daphysix.id("buggy"), p.f_82479_, p.f_82480_, p.f_82481_, 0);
        Player driver = h.m_177368_(); driver.m_7998_(e, true);
        Player stranger = h.m_177368_();
        h.m_177423_(() -> {
            // Inputs are sent for each counter value from 30 to 54, which is 25 rounds. The driver
            // pushes forward while the second player sends the opposite throttle, full steer and
            // true.
            if (h.m_177436_() >= 30 && h.m_177436_() < 55) {
                e.acceptInput(driver, 1.0f, 0.0f, false);
                e.acceptInput(stranger, -1.0f, 1.0f, true);
            }
        });
        h.m_177127_(55L, () -> {
            // Passes only if z grew by more than 0.6 from spawn, so the second player's reverse
            // input must not have cancelled the driver's forward input.
            h.m_246336_(e.m_20189_() > p.f_82481_ + 0.6, "Vehicle did not accelerate forward from wheel force: " + (e.m_20189_() - p.f_82481_));
            driver.m_8127_(); e.m_146870_(); driver.m_146870_(); stranger.m_146870_(); h.m_177412_();
        });
    }
}
