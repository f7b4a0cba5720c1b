/*
 * Streams the server's model bundle to each player after login. starting builds the bundle and its
 * digest once, login sends a START header and queues a Transfer, and each end-of-tick pass sends
 * DATA chunks and then END from the shared insertion-ordered transfers map. logout and stop drop
 * queued transfers, and if building failed, players get the stored failure text instead.
 */
package DA.daphysix.network;

import DA.daphysix.Daphysix;
import DA.daphysix.packs.ExternalModels;
import DA.daphysix.packs.ModelBundle;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = Daphysix.MODID)
public final class ServerModelSync {
    private static byte[] bundle, digest;
    private static String failure;
    private static final Map<UUID, Transfer> transfers = new LinkedHashMap<>();
    /**
     * offset is the next bundle byte to send to that player.
     */
    private static final class Transfer { final ServerPlayer player; int offset; Transfer(ServerPlayer player) { this.player = player; } }

    @SubscribeEvent
    public static void starting(ServerStartingEvent event) {
        // State is reset first, so a failed build leaves bundle null and no stale transfers.
        transfers.clear(); bundle = null; digest = null; failure = null;
        try { bundle = ExternalModels.serverBundle(); digest = ModelBundle.hash(bundle); }
        catch (Exception e) { failure = "DAPhysiX : impossible de preparer les modeles du serveur. Consultez le journal du serveur."; LoggerFactory.getLogger("daphysix/models").error("Creation du transfert impossible", e); }
    }

    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // With no bundle, no transfer is queued and the failure text, or a default one, is passed
        // to the player's f_8906_.
        if (bundle == null) { player.f_8906_.m_9942_(Component.m_237113_(failure == null ? "DAPhysiX : modeles non disponibles" : failure)); return; }
        send(player, new ModelSyncPacket(ModelSyncPacket.START, bundle.length, digest));
        // Keyed by UUID, so a second login for the same player replaces the earlier Transfer and
        // restarts it from offset 0.
        transfers.put(player.m_20148_(), new Transfer(player));
    }

    private static void send(ServerPlayer player, ModelSyncPacket packet) { DaphysixNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet); }
    // At most 8 chunks per tick in total, and at most 2 per player.
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || bundle == null) return;
        // Iteration starts from the oldest transfer each tick, so earlier players are served
        // first: with five transfers, the first four get two chunks each and the fifth waits until
        // one finishes.
        int budget = 8; Iterator<Transfer> it = transfers.values().iterator();
        while (it.hasNext() && budget > 0) {
            Transfer t = it.next(); if (t.player.m_213877_()) { it.remove(); continue; }
            for (int n = 0; n < 2 && budget > 0 && t.offset < bundle.length; n++, budget--) {
                int end = Math.min(bundle.length, t.offset + ModelBundle.CHUNK_BYTES);
                send(t.player, new ModelSyncPacket(ModelSyncPacket.DATA, t.offset, Arrays.copyOfRange(bundle, t.offset, end)));
                t.offset = end;
            }
            // END does not use the budget, so a player whose last chunk went out this tick gets
            // END in the same tick; an empty bundle goes straight to END.
            if (t.offset == bundle.length) { send(t.player, new ModelSyncPacket(ModelSyncPacket.END, t.offset, new byte[0])); it.remove(); }
        }
    }

    /**
     * Drops any unfinished transfer for the leaving player.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { transfers.remove(e.getEntity().m_20148_()); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { transfers.clear(); bundle = null; digest = null; }
}
