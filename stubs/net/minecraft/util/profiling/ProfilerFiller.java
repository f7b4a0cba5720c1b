// Stand-in for the host (Minecraft): a profiler (not used by the stand-in).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};
}
