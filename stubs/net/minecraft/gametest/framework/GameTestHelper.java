// Stand-in for the host (Minecraft): what a GameTest sees of its region of the level, and its scheduled work.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private record Scheduled(long tick, Runnable task) {}

    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<Runnable> everyTick = new ArrayList<>();
    private long tick;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel m_177100_() { return level; }

    /** setBlock, relative to the test's origin. */
    public void m_177107_(int x, int y, int z, Block block) { level.setBlock(origin.offset(x, y, z), block.defaultBlockState()); }

    /** absoluteVec. */
    public Vec3 m_177227_(Vec3 relative) { return relative.m_82520_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_()); }

    /** makeMockPlayer: a player of this level that is not added to it. */
    public Player m_177368_() { return new Player(level); }

    public void m_177127_(long tick, Runnable task) { scheduled.add(new Scheduled(tick, task)); }
    public void m_177306_(long delay, Runnable task) { m_177127_(tick + delay, task); }
    public void m_177423_(Runnable task) { everyTick.add(task); }
    public long m_177436_() { return tick; }

    public void m_246336_(boolean condition, String message) { if (!condition) throw new GameTestAssertException(message); }
    public void m_277053_(boolean condition, String message) { m_246336_(!condition, message); }
    public void m_177412_() { succeeded = true; }
    public boolean succeeded() { return succeeded; }

    /** After a server tick: counts it, then runs the work due, every-tick work first. */
    public void afterTick() {
        tick++;
        for (Runnable r : List.copyOf(everyTick)) r.run();
        for (Scheduled s : List.copyOf(scheduled)) {
            if (succeeded) return;
            // Only the exact tick runs a task, so one set for a tick already passed never runs;
            // Minecraft runs anything due.
            if (s.tick() == tick) {
                scheduled.remove(s);
                s.task().run();
            }
        }
    }
}
