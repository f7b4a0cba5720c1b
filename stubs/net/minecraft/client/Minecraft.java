// Stand-in for the host (Minecraft): the client, connected to the in-process server as a remote one.
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** level. */
    public ClientLevel f_91073_;
    /** player. */
    public LocalPlayer f_91074_;
    /** screen: null when none is open. */
    public Object f_91080_;
    /** gui. */
    public final Gui f_91065_ = new Gui();
    /** options. */
    public final Options f_91066_ = new Options();
    public ClientPacketListener connection;
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public static Minecraft m_91087_() { return INSTANCE; }

    /** hasSingleplayerServer: the server here behaves as a remote one. */
    public boolean m_91091_() { return false; }
    /** isPaused: no pause menu here. */
    public boolean m_91104_() { return false; }
    public TextureManager m_91097_() { return textureManager; }
    public ResourceManager m_91098_() { return resourceManager; }
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    /**
     * Minecraft gives null when there is no player; here the field is returned regardless.
     */
    public ClientPacketListener m_91403_() { return connection; }
}
