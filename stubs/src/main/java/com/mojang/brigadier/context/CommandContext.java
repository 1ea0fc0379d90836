// Stand-in for Mojang's Brigadier CommandContext (the host): the source and input of a running command.
package com.mojang.brigadier.context;

/**
 * Unlike Brigadier's, this context holds no parsed arguments.
 */
public class CommandContext<S> {
    private final S source;
    private final String input;

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }
    public S getSource() { return source; }
}
