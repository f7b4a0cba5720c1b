/*
 * Assembles a server's model bundle on the client from START, DATA and END packets, extracts it
 * into a fresh session directory under .daphysix-cache in the game directory, and installs it as
 * the remote model source. All state is static: receiver holds the partial bundle, started rejects
 * a second START, and temporary owns the extracted directory. An exception in any stage is logged
 * and reported to the connection, then clear runs, which also runs on logout. clear drops remote
 * models, parsed models and external textures, and deletes the session directory.
 */
package DA.daphysix.client;

import DA.daphysix.Daphysix;
import DA.daphysix.entity.PhysicsEntity;
import DA.daphysix.model.ModelCache;
import DA.daphysix.network.ModelSyncPacket;
import DA.daphysix.packs.ExternalModels;
import DA.daphysix.packs.ModelBundle;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.LoggerFactory;

/**
 * Client side of the model synchronization.
 *
 * <p>Received chunks are assembled, then extracted into a temporary cache
 * directory and installed once the last chunk has arrived. The cache is
 * removed when leaving the server.
 */
@Mod.EventBusSubscriber(modid = Daphysix.MODID, value = Dist.CLIENT)
public final class ClientModelSync {

    /**
     * Non-null only between START and END; DATA and END throw when it is null.
     */
    private static ModelBundle.Receiver receiver;
    /**
     * Session directory owned by this class; clear deletes it and sets the field to null.
     */
    private static Path temporary;
    /** True once a transfer has begun. */
    private static boolean started;

    public static void receive(ModelSyncPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91091_()) return; // Integrated server: nothing to receive.
        try {
            switch (packet.stage()) {
                case ModelSyncPacket.START -> {
                    // started stays true after END until clear runs, so a second START in the same
                    // session fails and tears down the installed models.
                    if (started) throw new IOException("Transfert deja commence");
                    started = true;
                    ExternalModels.beginRemote();
                    // Entities re-resolve right after beginRemote, before any bytes arrive.
                    refreshEntities(mc);
                    // The START packet's offset and bytes seed the receiver, so START can already
                    // carry data.
                    receiver = new ModelBundle.Receiver(packet.offset(), packet.bytes());
                    mc.f_91065_.m_93063_(
                            Component.m_237113_("DAPhysiX : telechargement des modeles du serveur..."),
                            false);
                }
                case ModelSyncPacket.DATA -> {
                    if (receiver == null) throw new IOException("Transfert non initialise");
                    receiver.append(packet.offset(), packet.bytes());
                }
                case ModelSyncPacket.END -> {
                    if (receiver == null) throw new IOException("Transfert non initialise");
                    byte[] bytes = receiver.finish();
                    // Cleared before extraction, so any DATA or END arriving later throws instead
                    // of appending.
                    receiver = null;
                    Path cache = FMLPaths.GAMEDIR.get().resolve(".daphysix-cache");
                    Files.createDirectories(cache);
                    // A new uniquely named directory for each session, so earlier leftovers are
                    // never reused.
                    temporary = Files.createTempDirectory(cache, "session-");
                    ModelBundle.extract(bytes, temporary);
                    ExternalModels.installRemote(temporary);
                    // Caches are dropped after installRemote, so models and textures resolve again
                    // against the new files before entities refresh.
                    ModelCache.invalidate();
                    ExternalTextures.clear();
                    refreshEntities(mc);
                    mc.f_91065_.m_93063_(
                            Component.m_237113_("DAPhysiX : modeles du serveur charges"), false);
                }
                default -> throw new IOException("Message de transfert invalide");
            }
        } catch (Exception e) {
            LoggerFactory.getLogger("daphysix/models")
                    .error("Chargement des modeles du serveur impossible", e);
            // The exception text is put into the message handed to the connection, but only when a
            // connection exists.
            if (mc.m_91403_() != null) {
                mc.m_91403_().m_104910_().m_129507_(
                        Component.m_237113_("DAPhysiX : transfert des modeles impossible ("
                                + e.getMessage() + ")."));
            }
            // Resets every stage, so a failed transfer leaves no partial remote models installed.
            clear();
        }
    }

    /** Makes the loaded physics entities re-resolve their client definition. */
    private static void refreshEntities(Minecraft mc) {
        // With no client level there are no entities to refresh.
        if (mc.f_91073_ == null) return;
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof PhysicsEntity physical) physical.refreshClientDefinition();
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /**
     * Safe to run repeatedly: with nothing received it only resets flags and caches.
     */
    private static void clear() {
        receiver = null;
        started = false;
        ExternalModels.clearRemote();
        ModelCache.invalidate();
        ExternalTextures.clear();
        if (temporary != null) {
            // The field is cleared before deletion, so a failed delete is never retried by a later
            // clear.
            Path owned = temporary;
            temporary = null;
            try {
                Files.walkFileTree(owned, new SimpleFileVisitor<>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                            throws IOException {
                        // Files are deleted as they are visited and each directory in
                        // postVisitDirectory, after its contents are gone.
                        Files.delete(file);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException failure)
                            throws IOException {
                        // A failure while listing a directory is rethrown and ends the walk in the
                        // catch below.
                        if (failure != null) throw failure;
                        Files.delete(dir);
                        return FileVisitResult.CONTINUE;
                    }
                });
            } catch (IOException e) {
                // A failed deletion is only logged; the directory stays on disk.
                LoggerFactory.getLogger("daphysix/models")
                        .warn("Cache temporaire non supprime : {}", owned);
            }
        }
    }
}
