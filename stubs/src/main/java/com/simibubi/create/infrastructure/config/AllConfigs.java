// Stand-in for Create's AllConfigs (the host): the server config values read, at Create's defaults.
package com.simibubi.create.infrastructure.config;

public class AllConfigs {
    private static final CServer SERVER = new CServer();

    public static CServer server() { return SERVER; }

    public static class CServer {
        public final CKinetics kinetics = new CKinetics();
    }

    public static class CKinetics {
        public final ConfigFloat crankHungerMultiplier = new ConfigFloat(.01f);
    }

    public static class ConfigFloat {
        private float value;

        public ConfigFloat(float value) { this.value = value; }
        /**
         * This always returns the value given at construction. Create's config values are read
         * from the server config and can change.
         */
        public float getF() { return value; }
    }
}
