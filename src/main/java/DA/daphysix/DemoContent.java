/*
 * Registers three demo definitions (a crate prop, a two-seat buggy vehicle and a six-bone ragdoll)
 * through the public API. It also builds a server command tree rooted at "daphysix", with one
 * spawn subcommand per demo kind plus whatever children ModelCommands.attach adds. Each spawn
 * subcommand gets its id from Daphysix.id(kind), the same ids register() uses. A kind renamed in
 * one place must therefore be renamed in the other.
 */
package DA.daphysix;

import DA.daphysix.api.DaphysixAPI;
import DA.daphysix.api.PropDef;
import DA.daphysix.api.RagdollDef;
import DA.daphysix.api.VehicleDef;
import DA.daphysix.entity.PhysicsEntity;
import DA.daphysix.entity.SpawnHelper;
import DA.daphysix.packs.ModelCommands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Contenu de démonstration enregistré exclusivement via l'API publique. Fournit :
 *  - les définitions de l'exemple (prop, véhicule, ragdoll) ;
 *  - la commande {@code /daphysix <type>}.
 */
@Mod.EventBusSubscriber(modid = Daphysix.MODID)
public final class DemoContent {

    /** Enregistre les définitions d'exemple via l'API. */
    public static void register() {
        // Caisse solide.
        DaphysixAPI.registerProp(Daphysix.id("crate"), PropDef.builder()
                .model(Daphysix.id("objects/crate.obj"))
                .mass(30f)
                .restitution(0.15f)
                .build());

        // Buggy conduisible, 2 places.
        DaphysixAPI.registerVehicle(Daphysix.id("buggy"), VehicleDef.builder()
                .model(Daphysix.id("objects/buggy.obj"))
                .mass(900f)
                .maxSpeed(20f)
                .acceleration(6f)
                .turnRate(0.55f)
                .seats(2)
                .build());

        // Mannequin ragdoll : 6 os reliés au torse.
        DaphysixAPI.registerRagdoll(Daphysix.id("ragdoll"), RagdollDef.builder()
                .model(Daphysix.id("objects/ragdoll.obj"))
                .bone("torso", "torso",    0f, 0f, 0f,   0.22f, 0.30f, 0.12f, 12f)
                .bone("head",  "head",     0f, 0.50f, 0f, 0.15f, 0.15f, 0.15f,  4f)
                .bone("arm_l", "arm_l", -0.38f, 0f, 0f,  0.10f, 0.30f, 0.10f,  3f)
                .bone("arm_r", "arm_r",  0.38f, 0f, 0f,  0.10f, 0.30f, 0.10f,  3f)
                .bone("leg_l", "leg_l", -0.14f, -0.65f, 0f, 0.11f, 0.32f, 0.11f, 5f)
                .bone("leg_r", "leg_r",  0.14f, -0.65f, 0f, 0.11f, 0.32f, 0.11f, 5f)
                .joint("torso", "head",  0.50f, 0.8f)
                .joint("torso", "arm_l", 0.38f, 0.5f)
                .joint("torso", "arm_r", 0.38f, 0.5f)
                .joint("torso", "leg_l", 0.65f, 0.7f)
                .joint("torso", "leg_r", 0.65f, 0.7f)
                .build());
    }

    /**
     * Found on the Forge event bus because the class is an EventBusSubscriber and this method is
     * static; each call builds a fresh root and registers it with the event's dispatcher.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // The requires predicate sits on the root, so in Brigadier it gates every child added
        // below as well, since children are only reached through this node.
        LiteralArgumentBuilder<CommandSourceStack> root =
                Commands.m_82127_("daphysix").requires(s -> s.m_6761_(2));
        ModelCommands.attach(root);

        // Any name here other than crate or buggy falls to the default branch and spawns a
        // ragdoll, so this array and the switch below must be kept in step.
        for (String kind : new String[]{ "crate", "buggy", "ragdoll" }) {
            root.then(Commands.m_82127_(kind).executes(ctx -> {
                CommandSourceStack src = ctx.getSource();
                ServerPlayer p = src.m_81375_();
                // 3 blocs devant le joueur (à l'horizontale), 2 blocs plus haut
                Vec3 pos = p.m_20182_().m_82549_(Vec3.m_82498_(0, p.m_146908_()).m_82490_(3)).m_82520_(0, 2, 0);
                ResourceLocation id = Daphysix.id(kind);
                PhysicsEntity spawned = null;
                switch (kind) {
                    case "crate" -> spawned = SpawnHelper.spawnProp(src.m_81372_(), id, pos.f_82479_, pos.f_82480_, pos.f_82481_);
                    // Only the vehicle gets the player's m_146908_ value as its yaw argument; the
                    // prop and ragdoll spawn calls take no orientation.
                    case "buggy" -> spawned = SpawnHelper.spawnVehicle(src.m_81372_(), id, pos.f_82479_, pos.f_82480_, pos.f_82481_, p.m_146908_());
                    default -> spawned = SpawnHelper.spawnRagdoll(src.m_81372_(), id, pos.f_82479_, pos.f_82480_, pos.f_82481_);
                }
                // A null spawn result ends the command with 0 and no chat message; 1 is returned
                // only after a successful spawn.
                if (spawned == null) return 0;
                src.m_288197_(() -> Component.m_237113_("DAPhysiX : " + kind + " créé."), false);
                return 1;
            }));
        }
        // Registered last so the dispatcher receives the root with every subcommand already
        // attached.
        event.getDispatcher().register(root);
    }
}
