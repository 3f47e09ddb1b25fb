/*
 * Checks the config file from the outside. A fresh file lists every entry with its comment and
 * default. Editing the file and reading it again changes what the tick jobs do. Values that are
 * bad or out of range read as their defaults. Each test starts from TestGame.desert, which deletes
 * the file and reads it again, so the defaults are written fresh.
 */
package com.cytevia.particular;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytevia.particular.particles.TumbleweedParticle;
import com.cytevia.particular.utils.ScreenShake;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ConfigFileTest {

    /**
     * Asserting that the old text is present makes a changed default fail here, instead of letting
     * the replace silently do nothing.
     */
    private static void edit(String from, String to) throws IOException {
        String text = Files.readString(TestGame.configFile());
        assertTrue(text.contains(from));
        Files.writeString(TestGame.configFile(), text.replace(from, to));
    }

    @Test
    void missingFileIsWrittenWithEveryEntryCommentAndDefault() throws IOException {
        TestGame.desert();
        List<String> lines = Files.readAllLines(TestGame.configFile());
        String[] entries = {"screenShake", "screenShakeIntensity", "screenShakeSounds", "tumbleweeds",
                "tumbleweedStormsOnly", "tumbleweedFrequency", "tumbleweedStormBoost", "tumbleweedGroundTag",
                "tumbleweedGravity", "tumbleweedRotation", "tumbleweedBounciness", "rainbows", "rainbowChance",
                "rainbowDuration", "rainbowOpacity", "footstepDust", "footstepDustMobs", "footstepDustReplaceSprint",
                "footstepDustReplaceLanding", "footstepDustBlocks"};
        for (String entry : entries) {
            // Matching on the name plus " = " keeps tumbleweeds from matching
            // tumbleweedStormsOnly. The line right above the entry must be a comment.
            int line = lines.indexOf(lines.stream().filter(l -> l.startsWith(entry + " = ")).findFirst().orElseThrow());
            assertTrue(lines.get(line - 1).startsWith("#"), entry + " has a comment");
        }
        assertTrue(lines.contains("tumbleweedStormBoost = 3.0"));
    }

    @Test
    void editedFileChangesWhatTheJobsDo() throws IOException {
        TestGame.desert();
        TestGame.fill(Minecraft.getInstance().level, 64, Blocks.SHORT_GRASS);
        // A frequency of 1.0 tries a tumbleweed every tick, so zero alive after five ticks shows
        // that the switch is obeyed.
        edit("tumbleweedFrequency = 0.01", "tumbleweedFrequency = 1.0");
        edit("tumbleweeds = true", "tumbleweeds = false");
        TestGame.loadConfig();
        TestGame.ticks(5);
        assertEquals(0, TumbleweedParticle.alive());

        edit("tumbleweeds = false", "tumbleweeds = true");
        // Puts a new entry at the front of the shake list.
        edit("screenShakeSounds = [", "screenShakeSounds = [\"test:rumble|1.0|20|32\", ");
        TestGame.loadConfig();
        TestGame.ticks(1);
        // Once re-enabled at frequency 1.0, a single tick yields exactly one tumbleweed.
        assertEquals(1, TumbleweedParticle.alive());

        ScreenShake.onSound(new SimpleSoundInstance(Identifier.fromNamespaceAndPath("test", "rumble"), 0.0, 65.0, 0.0, false));
        ScreenShake.update(new Vec3(0.0, 65.0, 0.0), 1.0F);
        assertTrue(ScreenShake.yawOffset() != 0.0F || ScreenShake.pitchOffset() != 0.0F);
    }

    @Test
    void badValuesReadAsDefaultsAndListsKeepTheirInstanceUntilReread() throws IOException {
        TestGame.desert();
        // Each bad value falls back to its own default, while the valid edit to rainbowChance
        // still takes effect.
        edit("tumbleweedFrequency = 0.01", "tumbleweedFrequency = \"often\"");
        edit("rainbowDuration = 90", "rainbowDuration = 99999");
        edit("rainbowChance = 0.5", "rainbowChance = 0.25");
        TestGame.loadConfig();
        assertEquals(0.01, ParticularConfig.COMMON.tumbleweedFrequency.get());
        assertEquals(90, ParticularConfig.COMMON.rainbowDuration.get());
        assertEquals(0.25, ParticularConfig.COMMON.rainbowChance.get());

        List<? extends String> sounds = ParticularConfig.COMMON.screenShakeSounds.get();
        // The same list instance comes back until the file is read again; after that, an equal but
        // new one comes back.
        assertSame(sounds, ParticularConfig.COMMON.screenShakeSounds.get());
        TestGame.loadConfig();
        assertNotSame(sounds, ParticularConfig.COMMON.screenShakeSounds.get());
        assertEquals(sounds, ParticularConfig.COMMON.screenShakeSounds.get());
        assertFalse(sounds.isEmpty());
    }
}
