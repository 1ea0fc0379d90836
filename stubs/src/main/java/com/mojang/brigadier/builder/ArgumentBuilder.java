// Stand-in for Mojang's Brigadier ArgumentBuilder (the host): builds a node with children, a requirement and a command.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final List<CommandNode<S>> arguments = new ArrayList<>();
    protected Predicate<S> requirement = source -> true;
    protected Command<S> command;

    protected abstract T getThis();
    public abstract CommandNode<S> build();

    /**
     * Brigadier's then throws once a redirect is set; this stub has no redirect or fork at all.
     */
    public T then(ArgumentBuilder<S, ?> argument) { arguments.add(argument.build()); return getThis(); }
    public T requires(Predicate<S> predicate) { requirement = predicate; return getThis(); }
    public T executes(Command<S> value) { command = value; return getThis(); }
}
