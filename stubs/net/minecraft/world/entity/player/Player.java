// Stand-in for the host (Minecraft): a player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Concrete here; Minecraft's Player is abstract.
 */
public class Player extends LivingEntity {
    public static final EntityType<Player> TYPE =
            new EntityType<>((t, l) -> new Player(l), 0.6f, 1.8f, 32, 2);

    public Player(Level level) { super(TYPE, level); }
}
