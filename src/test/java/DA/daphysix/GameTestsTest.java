package DA.daphysix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import standin.GameTestServer;

/** Job 19 : chaque GameTest du mod, sur le serveur GameTest de l'hôte, une fois le mod chargé. */
class GameTestsTest {
    @TestFactory
    Stream<DynamicTest> physicsGameTests() {
        // Adding or removing a mod GameTest means updating this count.
        assertEquals(7, GameTestServer.tests().size());
        // Touching Game.HOST runs Game's static setup, so the mod is loaded before any GameTest
        // runs.
        assertNotNull(Game.HOST); // le mod est chargé comme par l'hôte
        return GameTestServer.tests().stream().map(m -> DynamicTest.dynamicTest(m.getName(), () -> {
            // A null result means the GameTest passed.
            assertNull(GameTestServer.run(m));
        }));
    }
}
