/*
 * Checks startup and the model library from the console. Built-in definitions and entity types
 * must be registered and the registries frozen, and a crate must rest on the floor and fall once
 * its support is gone. The models command, the spawn command with its completion, and the library
 * report must reflect the files Game seeds: three readable models and the broken casse.obj.
 */
package DA.daphysix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DA.daphysix.api.PropDef;
import DA.daphysix.entity.PhysicsEntity;
import DA.daphysix.registry.CustomRegistries;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraftforge.registries.ForgeRegistries;

/** Jobs 1, 2, 5, 6 et 7 depuis la console de l'hôte. */
class StartAndLibraryJobsTest {

    @Test
    void startRegistersDefinitionsTypesAndFreezes() {
        assertNotNull(Game.HOST);
        assertTrue(CustomRegistries.PROPS.get(Daphysix.id("crate")).isPresent());
        assertTrue(CustomRegistries.VEHICLES.get(Daphysix.id("buggy")).isPresent());
        assertTrue(CustomRegistries.RAGDOLLS.get(Daphysix.id("ragdoll")).isPresent());
        for (String type : List.of("prop", "vehicle", "ragdoll"))
            assertNotNull(ForgeRegistries.ENTITY_TYPES.getValue(Daphysix.id(type)), type);
        // Registering after startup throws, because the registries are frozen once mod
        // construction is over.
        IllegalStateException late = assertThrows(IllegalStateException.class, () -> CustomRegistries.PROPS.register(
                Daphysix.id("tard"), PropDef.builder().model(Daphysix.id("objects/crate.obj")).build()));
        assertEquals("Registry 'props' is frozen; register during mod construction only.", late.getMessage());
    }

    @Test
    void crateRestsOnTheFloorAndFallsWhenItsSupportGoes() {
        // This class has no BeforeEach, so tests that need a clean world call reset themselves.
        Game.reset();
        assertEquals(List.of("> /daphysix crate", "DAPhysiX : crate créé."), Game.run("/daphysix crate"));
        PhysicsEntity crate = Game.last("daphysix:crate");
        Game.run("tick 60");
        // After 60 ticks the crate rests with its centre at y 0.5, half a block above the floor
        // top, at z 3.5.
        assertEquals(0.5, crate.m_20186_(), 0.1);
        assertEquals(3.5, crate.m_20189_(), 0.1);
        // Removes the 3 by 3 stone under the crate, x from -1 to 1 and z from 2 to 4, so nothing
        // supports it.
        for (int x = -1; x <= 1; x++) for (int z = 2; z <= 4; z++) Game.run("setblock " + x + " -1 " + z + " minecraft:air");
        Game.run("tick 20");
        // Twenty ticks of falling must take the crate below y -1.5.
        assertTrue(crate.m_20186_() < -1.5, "y=" + crate.m_20186_());
        crate.m_146870_();
    }

    @Test
    void modelsCommandListsTheLibraryAndItsErrors() {
        List<String> out = Game.run("/daphysix models");
        assertTrue(out.get(1).startsWith("DAPhysiX : 3 modèle(s), 1 erreur(s)."), out.get(1));
        assertTrue(out.contains("Caisse importee [prop] : /daphysix spawn exemple_caisse"), out.toString());
        assertTrue(out.contains("Vieux [static] : /daphysix spawn vieux"), out.toString());
    }

    @Test
    void spawnCompletesSpawnsAndRefusesUnknownModels() {
        Game.reset();
        // tab completes the partial id ex to exemple_caisse.
        assertEquals("exemple_caisse", Game.run("tab /daphysix spawn ex").get(1));
        assertEquals("Caisse importee ajouté.", Game.run("/daphysix spawn exemple_caisse").get(1));
        PhysicsEntity e = Game.last("daphysix_models:exemple_caisse");
        // The imported prop's definition gives a mass of 30.
        assertEquals(30f, ((DA.daphysix.entity.PropEntity) e).getDef().mass);
        e.m_146870_();
        // An unknown id is refused with advice to list the models and to restart after adding one.
        assertEquals("Modèle inconnu : nope. Utilise /daphysix models ; redémarre Minecraft après un ajout.",
                Game.run("/daphysix spawn nope").get(1));
    }

    @Test
    void libraryReportListsOkAndErrorLines() throws Exception {
        // Loading the library writes chargement.txt, with an OK line for the imported pack and an
        // ERREUR line for the broken OBJ.
        List<String> report = Files.readAllLines(Game.DIR.resolve("models/chargement.txt"));
        assertTrue(report.contains("OK exemple_caisse [prop] Caisse importee -> /daphysix spawn exemple_caisse"), report.toString());
        assertTrue(report.stream().anyMatch(l -> l.startsWith("ERREUR casse.obj : OBJ illisible")), report.toString());
        // Game never creates exemple_caisse.png, so the loading step must have written it.
        assertTrue(Files.isRegularFile(Game.DIR.resolve("models/textures/exemple_caisse.png")));
    }

}
