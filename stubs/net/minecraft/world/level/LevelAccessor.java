// Stand-in for the host (Minecraft): a level as seen by level events.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}
