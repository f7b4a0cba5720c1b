/*
 * Adds two subcommands to a given command root: "models" reports how many packs loaded, how many
 * errors there were, and where the files go, then lists each pack; "spawn" creates a loaded pack
 * as a prop or vehicle in front of the player. Both read only the packs that ExternalModels has
 * loaded.
 */
package DA.daphysix.packs;

import DA.daphysix.entity.PhysicsEntity;
import DA.daphysix.entity.SpawnHelper;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class ModelCommands {
    public static void attach(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(Commands.m_82127_("models").executes(ctx -> {
            CommandSourceStack source = ctx.getSource();
            source.m_288197_(() -> Component.m_237113_("DAPhysiX : " + ExternalModels.models().size()
                    + " modèle(s), " + ExternalModels.errorCount()
                    + " erreur(s). OBJ : models/models/ ; PNG : models/textures/ ; détails : models/chargement.txt"), false);
            for (ModelPack p : ExternalModels.models())
                source.m_288197_(() -> Component.m_237113_(p.name + " [" + p.type + "] : /daphysix spawn " + p.id), false);
            // The command result is the number of loaded packs.
            return ExternalModels.models().size();
        }));
        root.then(Commands.m_82127_("spawn").then(Commands.m_82129_("model", StringArgumentType.word())
                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82981_(
                        ExternalModels.models().stream().map(p -> p.id), builder))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    String id = StringArgumentType.getString(ctx, "model");
                    // get() also accepts the "daphysix_models:" prefix; ids that failed or were
                    // added after loading are unknown.
                    ModelPack model = ExternalModels.get(id);
                    if (model == null) {
                        source.m_81352_(Component.m_237113_(
                                "Modèle inconnu : " + id + ". Utilise /daphysix models ; redémarre Minecraft après un ajout."));
                        return 0;
                    }
                    ServerPlayer player = source.m_81375_();
                    // Starts at the player's position, moves 3 blocks along the direction made
                    // from pitch 0 and the player's m_146908_() angle, then rises 2 blocks.
                    Vec3 p = player.m_20182_().m_82549_(Vec3.m_82498_(0, player.m_146908_()).m_82490_(3)).m_82520_(0, 2, 0);
                    ResourceLocation definition = new ResourceLocation(ExternalModels.NAMESPACE, model.id);
                    // Vehicles also receive the player's m_146908_() angle; props take only the
                    // position.
                    PhysicsEntity entity = model.type.equals("vehicle")
                            ? SpawnHelper.spawnVehicle(source.m_81372_(), definition, p.f_82479_, p.f_82480_, p.f_82481_, player.m_146908_())
                            : SpawnHelper.spawnProp(source.m_81372_(), definition, p.f_82479_, p.f_82480_, p.f_82481_);
                    // A null entity returns 0 and sends no message of its own.
                    if (entity == null) return 0;
                    source.m_288197_(() -> Component.m_237113_(model.name + " ajouté."), false);
                    return 1;
                })));
    }
}
