// Stand-in for the host (Minecraft): the in-game HUD; its overlay messages go to the launcher's output.
package net.minecraft.client.gui;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Gui {
    public Consumer<Component> overlay = m -> {};

    /** setOverlayMessage. */
    public void m_93063_(Component message, boolean animate) { overlay.accept(message); }
}
