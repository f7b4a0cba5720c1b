// Stand-in for the host (Minecraft + Forge): loads the mods, runs one server with one player, ticks it.
package standin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.NewRegistryEvent;
import net.minecraftforge.registries.RegisterEvent;

public class Host {
    /** Floor: stone at y = -1 over this half-width, so its top is y = 0. */
    private static final int FLOOR = 24;
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    private static boolean modsLoaded;

    private final Consumer<String> out;
    private final Queue<Runnable> serverTasks = new ArrayDeque<>();
    private final Queue<Runnable> clientTasks = new ArrayDeque<>();
    private final Map<Integer, List<Integer>> riders = new HashMap<>();
    private Commands commands;
    public ServerLevel level;
    public ServerPlayer player;
    public Client client;

    public Host(Consumer<String> out) { this.out = out; }

    /** As Forge does, once per process: constructs every @Mod (daphysix first), subscribes their EventBusSubscribers, fills the registries. */
    public static synchronized void loadMods(Path gameDir) {
        if (modsLoaded) return;
        modsLoaded = true;
        FMLPaths.GAMEDIR.set(gameDir);
        List<Class<?>> classes = scan();
        List<Class<?>> mods = new ArrayList<>(classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).toList());
        // Mods are constructed with this one id first and the rest in alphabetical order of id,
        // whereas Forge orders mod loading by the mods' declared dependencies.
        mods.sort(Comparator.comparing((Class<?> c) -> !c.getAnnotation(Mod.class).value().equals("daphysix"))
                .thenComparing(c -> c.getAnnotation(Mod.class).value()));
        for (Class<?> mod : mods) {
            String id = mod.getAnnotation(Mod.class).value();
            IEventBus bus = new EventBus();
            MOD_BUSES.put(id, bus);
            ModList.get().add(id, root(mod));
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(bus));
            try {
                mod.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + id, e.getCause() == null ? e : e.getCause());
            } finally {
                FMLJavaModLoadingContext.set(null);
            }
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !sub.modid().equals(id)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(c);
            }
        }
        Blocks.f_50016_.properties(); // the vanilla blocks are registered before the mods' ones
        for (IEventBus bus : MOD_BUSES.values()) bus.post(new NewRegistryEvent());
        for (IForgeRegistry<?> registry : ForgeRegistries.ORDER)
            for (IEventBus bus : MOD_BUSES.values()) bus.post(new RegisterEvent(registry));
        for (IEventBus bus : MOD_BUSES.values()) {
            bus.post(new EntityRenderersEvent.RegisterRenderers(Minecraft.m_91087_().m_91290_()));
            bus.post(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
        }
    }

    private static Path root(Class<?> c) {
        try {
            return Path.of(c.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every class in the classpath's folders (mods are not packed in jars here). */
    static List<Class<?>> scan() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) roots.add(Path.of(entry));
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("")))
                if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()));
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (Path root : roots) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(f).toString().replace(File.separatorChar, '.');
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader()));
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }

    /** Starts the server: commands, a client connected to it, a flat stone floor, one op player on it looking along +Z. */
    public void startServer() {
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        level = new ServerLevel();
        player = new ServerPlayer(level);
        player.m_7678_(0.5, 0, 0.5, 0, 0);
        Connection connection = new Connection(serverTasks::add, player);
        connection.receiver = packet -> {
            if (packet instanceof SimpleChannel.Payload p) NetworkRegistry.channel(p.channel()).receive(p.bytes(), connection);
        };
        player.f_8906_ = new ServerGamePacketListenerImpl(connection, player);
        client = new Client(out, clientTasks, connection, player);
        riders.clear();
        // Every entity added to the level is sent to the client wherever it is, whereas vanilla
        // only tracks entities within the player's view distance.
        level.tracker = (e, added) -> {
            if (e != player) connection.send(added ? e.m_5654_() : new Client.Remove(e.m_19879_()));
        };
        level.blockTracker = (pos, state) -> connection.send(new Client.SetBlock(pos, ForgeRegistries.BLOCKS.getKey(state.m_60734_())));
        for (int x = -FLOOR; x < FLOOR; x++)
            for (int z = -FLOOR; z < FLOOR; z++) level.setBlock(new BlockPos(x, -1, z), Blocks.f_50069_.defaultBlockState());
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** One tick: the server (main-thread work, then the level's tick inside the tick events), its tracker, then the client. */
    public void tick() {
        Runnable task;
        while ((task = serverTasks.poll()) != null) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(level, TickEvent.Phase.START));
        level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(level, TickEvent.Phase.END));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        track();
        client.tick();
    }

    /** What the server sends the client after a tick: changed synched values, positions on each type's interval, riders. */
    private void track() {
        Connection c = player.f_8906_.connection;
        for (Entity e : level.entityList()) {
            if (e.getEntityData().isDirty()) {
                FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
                e.getEntityData().write(buf, false);
                c.send(new Client.SetData(e.m_19879_(), buf.toByteArray()));
            }
            // A position is sent on every interval tick whether or not the entity moved, whereas
            // vanilla's tracker skips unmoved entities apart from a periodic forced update.
            if (e != player && level.m_46467_() % e.getType().updateInterval == 0)
                c.send(new Client.Move(e.m_19879_(), e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.getXRot()));
            List<Integer> ids = e.m_20197_().stream().map(Entity::m_19879_).toList();
            if (!ids.equals(riders.getOrDefault(e.m_19879_(), List.of()))) c.send(new Client.Ride(e.m_19879_(), ids));
            riders.put(e.m_19879_(), ids);
        }
    }

    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        client.logout();
    }

    /** The player wears the item; the client is told. */
    public ArmorItem equip(EquipmentSlot slot, ResourceLocation id) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) throw new IllegalArgumentException("Unknown item " + id);
        player.setItemSlot(slot, new ItemStack(item));
        player.f_8906_.connection.send(new Client.Equip(player.m_19879_(), slot, id));
        return item instanceof ArmorItem a ? a : null;
    }

    public void reloadResources() { client.reloadResources(RELOAD_LISTENERS); }

    /** Runs a chat command typed by the player; prints its feedback. */
    public void command(String line) {
        try {
            commands.getDispatcher().execute(line, source());
        } catch (CommandSyntaxException e) {
            out.accept(e.getMessage());
        }
    }

    public List<String> complete(String partial) throws CommandSyntaxException {
        return commands.getDispatcher().suggest(partial, source());
    }

    /**
     * The player's commands always run at permission level 4, whereas a vanilla player's level
     * comes from the server's operator list.
     */
    private CommandSourceStack source() { return new CommandSourceStack(player, level, 4, out); }

    public void setBlock(BlockPos pos, ResourceLocation id) {
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) throw new IllegalArgumentException("Unknown block " + id);
        level.setBlock(pos, block.defaultBlockState());
        out.accept("setblock : " + id + " " + pos + ", collision " + block.defaultBlockState().m_60812_(level, pos).m_83299_().stream()
                .mapToDouble(b -> b.f_82292_).max().orElse(0) + ", dureté " + block.properties().hardness + ", résistance "
                + block.properties().resistance + ", son " + block.properties().sound.name + ", lumière " + block.defaultBlockState().getLightEmission());
    }

    public Entity entity(int id) {
        Entity e = level.m_6815_(id);
        if (e == null) throw new IllegalArgumentException("No entity #" + id);
        return e;
    }

    /** As a chunk reload: each entity but the player is saved, unloaded, then created again from its NBT. */
    public List<String> reload() {
        List<String> lines = new ArrayList<>();
        for (Entity e : level.entityList()) {
            if (e == player) continue;
            CompoundTag tag = e.m_20240_(new CompoundTag());
            level.removeEntity(e, Entity.RemovalReason.UNLOADED_TO_CHUNK);
            Entity loaded = e.getType().m_20615_(level);
            loaded.m_20258_(tag);
            level.m_7967_(loaded);
            lines.add("#" + e.m_19879_() + " -> #" + loaded.m_19879_() + " " + tag);
        }
        return lines;
    }

    /** One line per entity but the player: id, type, synched values, position. */
    public List<String> describeEntities() {
        List<String> lines = new ArrayList<>();
        if (player.m_20202_() != null)
            lines.add("joueur pos=" + player.m_20182_() + " passager de #" + player.m_20202_().m_19879_());
        for (Entity e : level.entityList()) {
            if (e == player) continue;
            Entity copy = client.level.m_6815_(e.m_19879_());
            lines.add(String.format("#%d %s %s pos=%s client=%s", e.m_19879_(), ForgeRegistries.ENTITY_TYPES.getKey(e.getType()),
                    e.getEntityData().values(), e.m_20182_(), copy == null ? "-" : copy.m_20182_()));
        }
        return lines;
    }
}
