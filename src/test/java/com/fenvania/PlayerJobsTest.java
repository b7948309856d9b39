/*
 * Each test types a script into ServerRun.play, where "Name /jobs ..." runs a command as that
 * player and lines such as break, kill or money act on the world. The test then searches the
 * printed text and passes the whole transcript as the failure message. A second play on the same
 * folder restarts the server on the data the first run saved.
 */
package com.fenvania;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static com.fenvania.ServerRun.edit;
import static com.fenvania.ServerRun.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A player's jobs from joining to payouts, levels and restarts, typed into the console server. */
class PlayerJobsTest {

    /**
     * JUnit gives each test a fresh empty folder, so no plug-in data carries over from one test to
     * another.
     */
    @TempDir
    Path folder;

    @Test
    void helpAndJoinAnswerWithThePluginsMessages() throws Exception {
        String out = play(folder, "join Steve", "Steve /jobs help", "tab Steve /jobs join m", "Steve /jobs join miner",
                "Steve /jobs join farmer");
        assertTrue(out.contains("/jobs join <job>"), out);
        assertTrue(out.contains("[tab] miner"), out);
        assertTrue(out.contains("You joined Miner."), out);
        assertTrue(out.contains("You can hold at most 1 job(s)."), out);
        // Farmer is refused because Miner already fills the limit of one job.
        assertFalse(out.contains("You joined Farmer."), out);
    }

    @Test
    void everyActionPaysItsJobAndNothingElse() throws Exception {
        String out = play(folder, "join Mia", "Mia /jobs join miner", "break Mia STONE 5 64 5", "break Mia OAK_LOG 6 64 5",
                "join Bob", "Bob /jobs join builder", "place Bob BRICKS 7 64 5",
                "join Hank", "Hank /jobs join hunter", "kill Hank ZOMBIE", "kill Hank ZOMBIE spawner",
                "join Ena", "Ena /jobs join enchanter", "enchant Ena DIAMOND_SWORD 1",
                "join Sam", "Sam /jobs join smelter", "smelt Sam IRON_INGOT 2",
                "money Mia", "money Hank");
        for (String pay : new String[] {"+$0.30 (Builder)", "+$1.00 (Enchanter)", "+$2.00 (Smelter)"}) {
            assertTrue(out.contains(pay), pay + "\n" + out);
        }
        // Mia's $0.10 comes from the stone alone, so OAK_LOG paid her miner job nothing. Hank's
        // normal and spawner zombie kills together pay exactly $2.00.
        assertTrue(out.contains("[money] Mia: $0.10"), out);
        assertTrue(out.contains("[money] Hank: $2.00"), out);
    }

    @Test
    void placedBlocksRecentlyPaidSpotsAndCreativePayNothing() throws Exception {
        // Only the first break at 2 64 2 pays, hence $0.10: Mia placed the block at 1 64 1
        // herself, the repeat at 2 64 2 hits a spot that was just paid, and she breaks 3 64 3 in
        // creative.
        String out = play(folder, "join Mia", "Mia /jobs join miner", "place Mia STONE 1 64 1", "break Mia STONE 1 64 1",
                "break Mia STONE 2 64 2", "break Mia STONE 2 64 2", "gamemode Mia CREATIVE", "break Mia STONE 3 64 3",
                "money Mia");
        assertTrue(out.contains("[money] Mia: $0.10"), out);
    }

    @Test
    void leavingAsksToConfirmThenTheSwitchCooldownHolds() throws Exception {
        // The first leave only asks to confirm, so Miner is still held at the first farmer join.
        // After the repeated leave, the last join meets the switch cooldown instead.
        String out = play(folder, "join Lea", "Lea /jobs join miner", "Lea /jobs leave miner", "Lea /jobs join farmer",
                "Lea /jobs leave miner", "Lea /jobs join farmer");
        assertTrue(out.contains("Repeat the command to confirm."), out);
        assertTrue(out.contains("You can change jobs again in 23h 59m"), out);
        assertFalse(out.contains("You joined Farmer."), out);
    }

    @Test
    void progressSurvivesARestart() throws Exception {
        // The second run must read back what the first saved: level 3, first place in the miner
        // top list, and Miner still filling the one-job limit.
        play(folder, "join Kai", "Kai /jobs join miner", "console /jobs admin give xp Kai miner 1000", "break Kai STONE 3 64 3");
        String out = play(folder, "join Kai", "Kai /jobs stats", "Kai /jobs top miner", "Kai /jobs join farmer");
        assertTrue(out.contains("Level: 3"), out);
        assertTrue(out.contains("#1 Kai"), out);
        assertTrue(out.contains("You can hold at most 1 job(s)."), out);
    }

    @Test
    void prestigeNeedsTheTopLevelAndStartsTheJobOver() throws Exception {
        // Prestige fails at level 1. After the admin sets level 100, it resets Miner to level 1
        // with 0 XP and prestige 1.
        String out = play(folder, "join Pia", "Pia /jobs join miner", "Pia /jobs prestige miner",
                "console /jobs admin set Pia miner 100", "Pia /jobs prestige miner", "console /jobs admin inspect Pia");
        assertTrue(out.contains("Reach level 100 in Miner first."), out);
        assertTrue(out.contains("Prestige! Miner is now prestige 1."), out);
        assertTrue(out.contains("miner: lvl 1, XP 0, prestige 1"), out);
    }

    @Test
    void languageAndNoticesFollowThePlayersChoice() throws Exception {
        String out = play(folder, "join Udo", "Udo /jobs join miner", "Udo /jobs lang de", "Udo /jobs lang en",
                "Udo /jobs togglenotify", "break Udo STONE 4 64 4", "money Udo");
        assertTrue(out.contains("Sprache auf de gesetzt."), out);
        assertTrue(out.contains("Payout notices are off."), out);
        assertFalse(out.contains("[action bar]"), out);
        assertTrue(out.contains("[money] Udo: $0.10"), out);
    }

    @Test
    void pricesInfoAndOverviewShowTheJobFiles() throws Exception {
        String out = play(folder, "join Ann", "Ann /jobs join miner", "Ann /jobs prices miner", "Ann /jobs info miner",
                "Ann /jobs overview");
        assertTrue(out.contains("STONE - $0.10 / 1 XP"), out);
        assertTrue(out.contains("Mine stone and ores."), out);
        assertTrue(out.contains("Your jobs:"), out);
    }

    @Test
    void incomeLimitStopsPayoutsOnceReached() throws Exception {
        // The empty run makes the plug-in write config.yml, which edit needs because it throws
        // when the text to replace is absent. The cap of 0.15 then leaves room for one $0.10 stone
        // payout but not a second.
        play(folder);
        edit(folder, "config.yml", "enabled: false\n  interval-seconds: 3600\n  max-money: 5000.0",
                "enabled: true\n  interval-seconds: 3600\n  max-money: 0.15");
        String out = play(folder, "join Mia", "Mia /jobs join miner", "break Mia STONE 1 64 1", "break Mia STONE 2 64 2",
                "break Mia STONE 3 64 3", "money Mia");
        assertTrue(out.contains("You reached your income limit"), out);
        // With limit -1 trailing empty pieces are kept, so pieces minus one counts the matches:
        // one notice gives two pieces, hence 1.
        assertEquals(1, out.split("\\+\\$0.10 \\(Miner\\)", -1).length - 1, out);
    }
}
