// Stand-in for the host (Minecraft): the client in the same process, as a remote one: mirrors what the server sends, ticks, renders.
package standin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

public class Client implements ClientGamePacketListener {
    /** Vanilla packets of the stand-in's server tracker (mod packets travel as SimpleChannel payloads). */
    public record Move(int id, double x, double y, double z, float yRot, float xRot) {}
    public record Remove(int id) {}
    public record Ride(int id, List<Integer> passengers) {}
    public record SetBlock(BlockPos pos, ResourceLocation block) {}
    public record SetData(int id, byte[] bytes) {}
    public record Equip(int id, EquipmentSlot slot, ResourceLocation item) {}

    /**
     * Every draw gets this full-bright value; Minecraft looks up block and sky light at each
     * entity and block entity.
     */
    private static final int LIGHT = 0xF000F0;
    private final Minecraft mc = Minecraft.m_91087_();
    private final Consumer<String> out;
    private final Queue<Runnable> tasks;
    public final ClientLevel level = new ClientLevel();
    public final LocalPlayer player = new LocalPlayer(level);
    public final Connection connection;
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers;

    public Client(Consumer<String> out, Queue<Runnable> tasks, Connection server, Entity serverPlayer) {
        this.out = out;
        this.tasks = tasks;
        player.setId(serverPlayer.m_19879_());
        player.setUUID(serverPlayer.m_20148_());
        player.m_7678_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), serverPlayer.m_146908_(), 0);
        level.m_7967_(player);
        connection = new Connection(tasks::add, null);
        connection.receiver = this::receive;
        connection.onDisconnect = reason -> out.accept("Déconnecté du serveur : " + reason.getString());
        Connection.pair(connection, server);
        mc.f_91065_.overlay = m -> out.accept("[HUD] " + m.getString());
        mc.f_91073_ = level;
        mc.f_91074_ = player;
        mc.connection = new ClientPacketListener(connection);
    }

    @SuppressWarnings("unchecked")
    private void receive(Object packet) {
        // SetBlock and Equip carry only registry ids, so the client gets a block's default state
        // and a new stack of the item; Minecraft's packets carry the full block state and item
        // stack.
        if (packet instanceof SimpleChannel.Payload p) NetworkRegistry.channel(p.channel()).receive(p.bytes(), connection);
        else if (packet instanceof Packet<?> p) ((Packet<ClientGamePacketListener>) p).handle(this);
        else if (packet instanceof SetBlock b) level.setBlock(b.pos(), ForgeRegistries.BLOCKS.getValue(b.block()).defaultBlockState());
        else if (level.m_6815_(id(packet)) != null) {
            Entity e = level.m_6815_(id(packet));
            if (packet instanceof Move m) e.m_6453_(m.x(), m.y(), m.z(), m.yRot(), m.xRot(), 3, false);
            else if (packet instanceof Remove) level.removeEntity(e, Entity.RemovalReason.DISCARDED);
            else if (packet instanceof SetData d) e.getEntityData().read(FriendlyByteBuf.wrap(d.bytes()));
            else if (packet instanceof Equip q && e instanceof LivingEntity le)
                le.setItemSlot(q.slot(), new ItemStack(ForgeRegistries.ITEMS.getValue(q.item())));
            else if (packet instanceof Ride r) {
                for (Entity p : e.m_20197_()) if (!r.passengers().contains(p.m_19879_())) p.m_8127_();
                for (int id : r.passengers()) {
                    Entity p = level.m_6815_(id);
                    if (p != null && p.m_20202_() != e) p.m_7998_(e, true);
                }
            }
        }
    }

    private static int id(Object packet) {
        if (packet instanceof Move m) return m.id();
        if (packet instanceof Remove m) return m.id();
        if (packet instanceof SetData m) return m.id();
        if (packet instanceof Equip m) return m.id();
        return packet instanceof Ride m ? m.id() : -1;
    }

    /** The spawn packet: the entity of its type, with the server's id, UUID, position and synched values. */
    @Override
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        FriendlyByteBuf buf = packet.data();
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(buf.readUtf()));
        Entity e = type == null ? new AbstractClientPlayer(level) : type.m_20615_(level);
        e.setId(buf.m_130242_());
        e.setUUID(UUID.fromString(buf.readUtf()));
        e.m_7678_(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readFloat(), buf.readFloat());
        e.getEntityData().read(buf);
        level.m_7967_(e);
    }

    /** One client tick: received work, then the tick events around the level's entities. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void logout() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.f_91073_ = null;
        mc.f_91074_ = null;
        mc.connection = null;
    }

    /** Held movement keys: forward and left impulses (-1..1), jump. */
    public void keys(float forward, float left, boolean jump) {
        player.f_108618_.f_108567_ = forward;
        player.f_108618_.f_108566_ = left;
        mc.f_91066_.f_92089_.down = jump;
    }

    /** F3+T: every client reload listener, run to its end. */
    public void reloadResources(List<PreparableReloadListener> listeners) {
        // Listeners run one at a time on this thread and the barrier passes at once, so each
        // prepares and applies before the next starts; Minecraft prepares them all on worker
        // threads and applies only after every listener reaches the barrier.
        PreparableReloadListener.PreparationBarrier barrier = CompletableFuture::completedFuture;
        for (PreparableReloadListener l : listeners)
            l.reload(barrier, mc.m_91098_(), ProfilerFiller.EMPTY, ProfilerFiller.EMPTY, Runnable::run, Runnable::run).join();
    }

    /** One frame: each entity's renderer, block entity renderers, then the local player's render event; what each drew. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<String> render() {
        if (blockEntityRenderers == null) blockEntityRenderers = BlockEntityRenderers.createRenderers();
        List<String> lines = new ArrayList<>();
        for (Entity e : level.m_104735_()) {
            EntityRenderer renderer = e == player ? null : mc.m_91290_().m_114382_(e);
            if (renderer == null) continue;
            RecordingBuffers buffers = new RecordingBuffers();
            PoseStack pose = at(e.m_20185_(), e.m_20186_(), e.m_20189_());
            // Partial tick is always 1 here, so nothing is interpolated between ticks as Minecraft
            // does with a varying frame fraction.
            renderer.m_7392_(e, e.m_146908_(), 1f, pose, buffers, LIGHT);
            lines.add("entité #" + e.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(e.getType()) + buffers.report());
        }
        for (BlockEntity be : level.blockEntities()) {
            BlockEntityRenderer renderer = blockEntityRenderers.get(be.getType());
            if (renderer == null) continue;
            RecordingBuffers buffers = new RecordingBuffers();
            BlockPos p = be.getBlockPos();
            renderer.m_6922_(be, 1f, at(p.m_123341_(), p.m_123342_(), p.m_123343_()), buffers, LIGHT, OverlayTexture.f_118083_);
            lines.add("bloc " + ForgeRegistries.BLOCKS.getKey(be.m_58900_().m_60734_()) + " " + p + buffers.report());
        }
        RecordingBuffers buffers = new RecordingBuffers();
        // Posted every frame although no player model is drawn; Forge fires it from inside the
        // player renderer, only when the player is drawn.
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, at(player.m_20185_(), player.m_20186_(), player.m_20189_()), buffers, LIGHT, 1f));
        if (!buffers.report().isEmpty()) lines.add("joueur" + buffers.report());
        return lines;
    }

    /**
     * Poses start at world coordinates; Minecraft offsets them by the camera position.
     */
    private static PoseStack at(double x, double y, double z) {
        PoseStack pose = new PoseStack();
        pose.m_85837_(x, y, z);
        return pose;
    }
}
