/*
 * Base proxy with empty preInit and init hooks, and ClientProxy overrides preInit.
 */
package com.cytevia.particular.proxy;

public class CommonProxy {
    public void preInit() {
    }

    public void init() {
    }
}
