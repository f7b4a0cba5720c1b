// Stand-in for the host (Minecraft): the in-game HUD; keeps the last overlay message.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    public Component overlayMessage;

    /** setOverlayMessage. */
    public void m_93063_(Component message, boolean animate) { overlayMessage = message; }
}
