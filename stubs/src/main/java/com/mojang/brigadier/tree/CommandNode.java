// Stand-in for Mojang's Brigadier CommandNode (the host): a literal word with its requirement, command and children.
package com.mojang.brigadier.tree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public class CommandNode<S> {
    private final String name;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, Predicate<S> requirement, Command<S> command) {
        this.name = name;
        this.requirement = requirement;
        this.command = command;
    }
    public Command<S> getCommand() { return command; }
    public boolean canUse(S source) { return requirement.test(source); }
    public CommandNode<S> getChild(String name) { return children.get(name); }
    /** Adds a child; one with the same name is merged into the existing node, as Brigadier does. */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.name);
        if (existing == null) { children.put(node.name, node); return; }
        node.children.values().forEach(existing::addChild);
        if (node.command != null) children.put(node.name, merged(existing, node));
    }

    private static <S> CommandNode<S> merged(CommandNode<S> old, CommandNode<S> replacement) {
        // Brigadier keeps the existing child and its requirement and only replaces its command;
        // this stub builds a new node with the new requirement.
        CommandNode<S> node = new CommandNode<>(replacement.name, replacement.requirement, replacement.command);
        node.children.putAll(old.children);
        return node;
    }
}
