// Stand-in for ReYun SolarEngine's com.reyun.solar.engine.SolarEngineConfig (and its Builder),
// as ReYunImpl builds it.
package com.reyun.solar.engine;

public class SolarEngineConfig {
    boolean debug;

    public static class Builder {
        private boolean debug;

        public Builder withDebug() {
            debug = true;
            return this;
        }

        public SolarEngineConfig build() {
            SolarEngineConfig config = new SolarEngineConfig();
            config.debug = debug;
            return config;
        }
    }
}
