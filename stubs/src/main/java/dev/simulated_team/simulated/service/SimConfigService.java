// Stand-in for Simulated's SimConfigService (the host): Simulated's server config values.
package dev.simulated_team.simulated.service;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class SimConfigService {
    public static final SimConfigService INSTANCE = new SimConfigService();
    private final Server server = new Server();

    public Server server() { return server; }

    public static final class Server {
        public final Blocks blocks = new Blocks();
    }

    public static final class Blocks {
        public final ModConfigSpec.DoubleValue maxRopeRange = new ModConfigSpec.Builder().defineInRange("maxRopeRange", 32.0, 1.0, 512.0);
    }

    private SimConfigService() {}
}
