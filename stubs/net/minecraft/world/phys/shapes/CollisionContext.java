// Stand-in for the host (Minecraft): who asks for a collision shape (unused by the stand-in).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() {}; }
}
