/*
 * Looks up each loader-specific service with ServiceLoader once, when the class is first used.
 */
package com.cytevia.particular.platform;

import com.cytevia.particular.platform.services.IParticleRegistry;
import com.cytevia.particular.platform.services.IPlatformHelper;

import java.util.ServiceLoader;

/**
 * The loader-specific services, found through META-INF/services.
 */
public class Services {

    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);
    public static final IParticleRegistry PARTICLES = load(IParticleRegistry.class);

    public static <T> T load(Class<T> service) {
        // findFirst takes the first provider listed. If there is none, the IllegalStateException
        // surfaces from the static initializer as an ExceptionInInitializerError.
        return ServiceLoader.load(service, Services.class.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException("No service found for " + service.getName()));
    }
}
