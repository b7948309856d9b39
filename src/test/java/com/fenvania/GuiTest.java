/*
 * Tests for the inventory screens: scripted runs open a menu with a command, click slots by index
 * (optionally with the right button) and check the chat and file output. They cover the main job
 * list, the perk shop and the job editor. The editor tests also check the job YAML it writes back.
 */
package com.fenvania;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.fenvania.ServerRun.play;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The inventory screens, opened by commands and driven by clicks. */
class GuiTest {

    @TempDir
    Path folder;

    @Test
    void theMainScreenShowsJobDetailsAndJoinsByClick() throws Exception {
        // Right-clicking slot 0 shows Miner's details, and left-clicking slot 3 joins Hunter.
        String out = play(folder, "join Ada", "Ada /jobs", "click Ada 0 right", "Ada /jobs", "click Ada 3",
                "Ada /jobs stats", "Ada /jobs quests", "Ada /jobs top hunter");
        assertTrue(out.contains("Job: Miner (54 slots)"), out);
        assertTrue(out.contains("STONE - $0.10 / 1.00 XP"), out);
        assertTrue(out.contains("You joined Hunter."), out);
        assertTrue(out.contains("Your statistics") && out.contains("Level: 1 | XP: 0/282"), out);
        assertTrue(out.contains("Your quests"), out);
        assertTrue(out.contains("Top: Hunter") && out.contains("You are not ranked yet."), out);
    }

    @Test
    void perksAreBoughtWithPointsOnceTheLevelAllows() throws Exception {
        String out = play(folder, "join Hal", "Hal /jobs join hunter", "Hal /jobs perks", "click Hal 0", "click Hal 1",
                "console /jobs admin set Hal hunter 4", "Hal /jobs perks", "click Hal 1", "click Hal 0");
        // A new Hunter at level 1 has no points, and one of the first two clicks hits a perk gated
        // at level 10.
        assertTrue(out.contains("Perks: Hunter (0 points)"), out);
        assertTrue(out.contains("You need job level 10 for this perk."), out);
        assertTrue(out.contains("You bought Trophies level 1."), out);
        // After the level is set to 4, two points are available and the Trophies purchase
        // succeeds.
        assertTrue(out.contains("Perks: Hunter (2 points)"), out);
    }

    @Test
    void theEditorChangesAJobAndSavesItsFile() throws Exception {
        // Slot 0 picks Miner. Two left clicks on slot 10 raise the multiplier from 1.0 to 1.20,
        // and the right click lowers it to the 1.1 that is saved.
        String out = play(folder, "op Ada", "join Ada", "Ada /jobs join miner", "Ada /jobs admin editor", "click Ada 0",
                "click Ada 10", "click Ada 10", "click Ada 10 right", "break Ada STONE 1 64 1");
        assertTrue(out.contains("Payout multiplier: 1.20"), out);
        // 0.10 x 1.1 from the editor x 1.25 from fenvania.vip, which an operator holds
        assertTrue(out.contains("+$0.14 (Miner)"), out);
        assertTrue(Files.readString(folder.resolve("plugins/FenvaNia/jobs/miner.yml")).contains("payout-multiplier: 1.1"));
    }

    @Test
    void theEditorSavesToAJobFileNamedInUpperCase() throws Exception {
        play(folder);
        Path jobs = folder.resolve("plugins/FenvaNia/jobs");
        // Renaming the file checks that the editor writes to the existing Miner.yml, matched
        // without regard to case.
        Files.move(jobs.resolve("miner.yml"), jobs.resolve("Miner.yml"));
        String out = play(folder, "op Ada", "join Ada", "Ada /jobs join miner", "Ada /jobs admin editor", "click Ada 0",
                "click Ada 10", "break Ada STONE 1 64 1");
        assertTrue(out.contains("+$0.14 (Miner)"), out);
        assertTrue(Files.readString(jobs.resolve("Miner.yml")).contains("payout-multiplier: 1.1"));
    }
}
