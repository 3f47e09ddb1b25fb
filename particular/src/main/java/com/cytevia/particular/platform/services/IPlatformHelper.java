/*
 * Loader-neutral question that Services answers with the running loader's implementation.
 */
package com.cytevia.particular.platform.services;

public interface IPlatformHelper {

    /**
     * Whether the mod with the given id is loaded.
     */
    boolean isModLoaded(String modId);
}
