// Stand-in for the host (Forge): posted on the mod bus once all mods are constructed, before registries fill.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class NewRegistryEvent extends Event {
}
