/*
 * Hand-writes quests.yml or signs.yml where a test needs them, then plays quest, contest, top-list
 * sign and structure-ping scripts through ServerRun.play and searches the printed text.
 */
package com.fenvania;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static com.fenvania.ServerRun.play;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Quests, contests, toplist signs and structure pings. */
class QuestContestTest {

    @TempDir
    Path folder;

    @Test
    void aQuestCountsTheJobsActionsAndPaysItsReward() throws Exception {
        // The folder is created before the first run so the plug-in finds the hand-written file
        // when it starts.
        Path data = Files.createDirectories(folder.resolve("plugins/FenvaNia"));
        // Equal min-amount and max-amount fix the goal at two zombie kills, which the (1/2)
        // progress check relies on.
        Files.writeString(data.resolve("quests.yml"), "hunt:\n  job: hunter\n  action: KILL\n  targets: [ZOMBIE]\n"
                + "  display-name: \"Slay zombies\"\n  icon: ROTTEN_FLESH\n  min-amount: 2\n  max-amount: 2\n"
                + "  reward-money: 5.0\n  reward-xp: 10.0\n");
        String out = play(folder, "join Hal", "Hal /jobs join hunter", "kill Hal ZOMBIE", "kill Hal SKELETON",
                "Hal /jobs quests", "move Hal 5 64 5", "kill Hal ZOMBIE", "money Hal");
        assertTrue(out.contains("Slay zombies (1/2)"), out);
        assertTrue(out.contains("Quest done: Slay zombies! Reward: $5.00, 10 XP"), out);
        // $9.00 is the $5.00 reward plus what the hunter job paid for the kills.
        assertTrue(out.contains("[money] Hal: $9.00"), out);
    }

    @Test
    void aContestRanksItsPlayersAndRewardsTheWinners() throws Exception {
        String out = play(folder, "join Kai", "Kai /jobs join miner", "join Mia", "Mia /jobs join miner",
                "console /jobs admin contest start miner 1",
                "break Kai STONE 1 64 1", "break Kai STONE 2 64 2", "break Mia STONE 3 64 3", "break Kai STONE 4 64 4",
                "Mia /jobs contest", "console /jobs admin contest stop", "money Kai");
        assertTrue(out.contains("A contest for Miner has begun! It runs for 1m."), out);
        // The trailing newline matches only the live /jobs contest lines, since the lines printed
        // at stop end with the reward. Kai's $1,000.30 is three $0.10 stones plus the $1,000.00
        // prize.
        assertTrue(out.contains("#1 Kai - $0.30\n") && out.contains("#2 Mia - $0.10\n"), out);
        assertTrue(out.contains("#1 Kai - $0.30 (reward: $1,000.00)"), out);
        assertTrue(out.contains("[money] Kai: $1,000.30"), out);
    }

    @Test
    void toplistSignsAndStructurePingsAnswer() throws Exception {
        Path data = Files.createDirectories(folder.resolve("plugins/FenvaNia"));
        Files.writeString(data.resolve("signs.yml"), "signs:\n  top:\n    world: world\n    x: 10\n    y: 64\n    z: 10\n"
                + "    board: hunter\n");
        String out = play(folder, "join Hal", "Hal /jobs join hunter", "Hal /jobs ping",
                "console /jobs admin set Hal hunter 10", "quit Hal", "join Hal", "place Hal OAK_SIGN 10 64 10",
                "console /jobs admin signs", "wait 1", "Hal /jobs perks", "click Hal 1", "Hal /jobs ping village");
        assertTrue(out.contains("You have not unlocked any structure pings yet."), out);
        assertTrue(out.contains("Signs reloaded."), out);
        // ConsoleBlock prints each changed sign as "[world] sign at x y z" followed by its four
        // lines joined by " | ".
        assertTrue(out.contains("sign at 10 64 10: [Hunter] | #1 | Hal | Lv 10 P0"), out);
        assertTrue(out.contains("No village found nearby."), out);
    }
}
