// Stand-in for the host (Minecraft): runs a @GameTest method in a fresh level, ticked as the server ticks.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.gametest.GameTestHolder;

public final class GameTestServer {
    private GameTestServer() {}

    /** The static @GameTest methods of every loaded @GameTestHolder class. */
    public static List<Method> tests() {
        List<Method> out = new ArrayList<>();
        for (Class<?> c : Host.scan())
            if (c.isAnnotationPresent(GameTestHolder.class))
                for (Method m : c.getDeclaredMethods())
                    if (m.isAnnotationPresent(GameTest.class) && Modifier.isStatic(m.getModifiers())) out.add(m);
        out.sort(java.util.Comparator.comparing(Method::getName));
        return out;
    }

    /** Runs one test until it succeeds, fails or times out; null on success, else the failure's message. */
    public static String run(Method test) {
        // Each test gets a new empty level and a helper at the origin with no structure placed,
        // unlike Minecraft's game tests, which build the test's structure before running it.
        ServerLevel level = new ServerLevel();
        GameTestHelper helper = new GameTestHelper(level, new BlockPos(0, 0, 0));
        try {
            test.invoke(null, helper);
            for (int t = 0; t < test.getAnnotation(GameTest.class).m_177042_() && !helper.succeeded(); t++) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
                MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(level, TickEvent.Phase.START));
                level.tick();
                MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(level, TickEvent.Phase.END));
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
                helper.afterTick();
            }
            return helper.succeeded() ? null : "Didn't succeed or fail within " + test.getAnnotation(GameTest.class).m_177042_() + " ticks";
        } catch (InvocationTargetException e) {
            return String.valueOf(e.getCause());
        } catch (RuntimeException | IllegalAccessException e) {
            return String.valueOf(e);
        } finally {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        }
    }
}
