/*
 * Shows a one-time chat notice per world once the player and level have existed for 40 ticks, then
 * marks the world with a file so that later joins skip it. reset re-arms the check.
 */
package com.cytevia.particular.utils;

import com.cytevia.particular.ParticularConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2561;
import net.minecraft.class_310;

public class UpdateNotice {
    private static final String MARKER = "notice_1.6.0";
    private static final int SETTLE_TICKS = 40;
    private static final long NEW_WORLD_TICKS = 20 * 60;

    private static boolean checked;
    private static int waited;

    public static void tick() {
        class_310 mc = class_310.method_1551();
        if (checked || mc.field_1724 == null || mc.field_1687 == null) return;
        if (++waited < SETTLE_TICKS) return;
        checked = true;

        if (!ParticularConfig.COMMON.updateNotice.get()) return;

        // A per-world marker file ensures the notice is considered only once per world
        Path marker = mc.field_1697.toPath()
                .resolve("particular_cache")
                .resolve(CascadeCache.sanitize(CascadeCache.resolveWorldKey()))
                .resolve(MARKER);
        if (Files.exists(marker)) return;

        // The notice is sent only when the level's time is at least 1200 ticks, yet the marker is
        // still written, so a world first seen earlier than that never gets the notice.
        if (mc.field_1687.method_8510() >= NEW_WORLD_TICKS) {
            mc.field_1724.method_7353(class_2561.method_43471("particular.notice.1_6_0"), false);
        }
        try {
            Files.createDirectories(marker.getParent());
            // IO failures are ignored and leave no marker, so the check repeats after the next
            // reset.
            Files.createFile(marker);
        } catch (IOException ignored) {
        }
    }

    public static void reset() {
        checked = false;
        waited = 0;
    }
}
