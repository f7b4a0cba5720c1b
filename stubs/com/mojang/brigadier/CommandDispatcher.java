// Stand-in for Brigadier: runs typed commands through the registered tree and completes them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) { root.then(command); }

    /** Runs a command line (without its slash). */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        // Each whitespace-separated word must match one node, so an argument never spans words;
        // Brigadier lets argument types read past spaces, e.g. quoted or greedy strings.
        for (String word : input.trim().split("\\s+")) {
            node = child(node, word, source, args);
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** Completions of the last word of a partial command line, as the chat box shows them. */
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        for (int i = 0; i < words.length - 1 && node != null; i++) node = child(node, words[i], source, args);
        List<String> out = new ArrayList<>();
        if (node == null) return out;
        String last = words[words.length - 1];
        for (ArgumentBuilder<S, ?> c : node.getChildren()) {
            if (!c.getRequirement().test(source)) continue;
            // Literal completion is case-sensitive here, whereas Brigadier compares literal
            // suggestions lower-cased.
            if (c instanceof LiteralArgumentBuilder<?> l && l.getLiteral().startsWith(last)) out.add(l.getLiteral());
            if (c instanceof RequiredArgumentBuilder<?, ?> && required(c).getSuggestionsProvider() != null)
                out.addAll(required(c).getSuggestionsProvider().getSuggestions(new CommandContext<>(source, args),
                        new SuggestionsBuilder(last)).join().getList());
        }
        return out;
    }

    private ArgumentBuilder<S, ?> child(ArgumentBuilder<S, ?> node, String word, S source, Map<String, Object> args) {
        for (ArgumentBuilder<S, ?> c : node.getChildren())
            if (c.getRequirement().test(source) && c instanceof LiteralArgumentBuilder<?> l && l.getLiteral().equals(word)) return c;
        for (ArgumentBuilder<S, ?> c : node.getChildren()) {
            if (!c.getRequirement().test(source) || !(c instanceof RequiredArgumentBuilder<?, ?>)) continue;
            RequiredArgumentBuilder<S, ?> r = required(c);
            try {
                args.put(r.getName(), r.getType().parse(word));
                return c;
            } catch (CommandSyntaxException ignored) {
                // try the next node
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private RequiredArgumentBuilder<S, ?> required(ArgumentBuilder<S, ?> node) { return (RequiredArgumentBuilder<S, ?>) node; }
}
