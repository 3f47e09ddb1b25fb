/*
 * Gives the whole mod one shared logger named particular, and an init step whose only work is to
 * write one info line at start-up.
 */
package com.cytevia.particular;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The setup shared by every loader, run once the particle types are registered.
 */
public class CommonClass {

    public static final Logger LOG = LoggerFactory.getLogger("particular");

    public static void init() {
        LOG.info("Particular loaded: breath, cascade_mist, dust_puff, ember, mote and snow_fleck particles registered");
    }
}
