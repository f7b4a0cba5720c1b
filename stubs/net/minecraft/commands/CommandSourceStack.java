// Stand-in for the host (Minecraft): who runs a command; feedback goes to its output.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final ServerPlayer player;
    private final ServerLevel level;
    private final int permission;
    /**
     * Feedback goes only to this consumer. The broadcast flag is ignored, whereas Minecraft's
     * sendSuccess also relays broadcast messages to operators.
     */
    private final Consumer<String> output;

    public CommandSourceStack(ServerPlayer player, ServerLevel level, int permission, Consumer<String> output) {
        this.player = player;
        this.level = level;
        this.permission = permission;
        this.output = output;
    }

    public boolean m_6761_(int level) { return permission >= level; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public ServerLevel m_81372_() { return level; }

    /** sendSuccess. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) { output.accept(message.get().getString()); }

    /** sendFailure. */
    public void m_81352_(Component message) { output.accept(message.getString()); }
}
