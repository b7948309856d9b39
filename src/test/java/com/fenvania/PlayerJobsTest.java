package com.fenvania;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static com.fenvania.ServerRun.play;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A player's jobs from joining to payouts, levels and restarts, typed into the console server. */
class PlayerJobsTest {

    @TempDir
    Path folder;

    @Test
    void helpAndJoinAnswerWithThePluginsMessages() throws Exception {
        String out = play(folder, "join Steve", "Steve /jobs help", "Steve /jobs join miner", "Steve /jobs join farmer");
        assertTrue(out.contains("/jobs join <job>"), out);
        assertTrue(out.contains("You joined Miner."), out);
        assertFalse(out.contains("You joined Farmer."), out);
    }
}
