/*
 * Integration tests that drive the admin commands through scripted server runs in a fresh
 * temporary folder and check the text each run returns. Each script step is a player or console
 * action or command, and the asserted numbers follow from the shipped default jobs and config.
 * Some tests run once with no steps, change a generated file with edit, then run again. One test
 * pre-fills another plugin's SQLite database for the importer. Another serves a local HTTP
 * endpoint for the webhook and the version check.
 */
package com.fenvania;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.fenvania.ServerRun.edit;
import static com.fenvania.ServerRun.play;
import static com.fenvania.ServerRun.playEditing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The admin commands, typed by the console or an operator. */
class AdminTest {

    @TempDir
    Path folder;

    @Test
    void boostMultipliesPayoutsOfItsJobsOnly() throws Exception {
        // Miner's STONE pays $0.10, as GuiTest shows, and the boost of 3 makes it $0.30. Builder
        // is not named in the boost, so its $0.30 is its own unboosted rate.
        String out = play(folder, "console /jobs admin boost 3 10 miner",
                "join Mia", "Mia /jobs join miner", "break Mia STONE 1 64 1",
                "join Bob", "Bob /jobs join builder", "place Bob BRICKS 2 64 2");
        assertTrue(out.contains("Boost x3.0 for 10 min on: miner"), out);
        assertTrue(out.contains("+$0.30 (Miner)"), out);
        assertTrue(out.contains("+$0.30 (Builder)"), out);
    }

    @Test
    void fundCollectsTaxAndPaysOutNoMoreThanItHolds() throws Exception {
        // The first empty run writes the default config.yml so that edit has a file to change.
        play(folder);
        edit(folder, "config.yml", "tax-percent: 0.0", "tax-percent: 50.0");
        String out = play(folder, "join Sam", "Sam /jobs join smelter", "smelt Sam IRON_INGOT 2",
                "console /jobs admin fund", "console /jobs admin fund give Sam 5", "console /jobs admin fund give Sam 0.5",
                "money Sam");
        // The fund holds $1.00 at 50 percent tax, so the two ingots earned $2.00, split evenly.
        // Giving 5 is refused, giving 0.5 succeeds, and Sam ends with his $1.00 share plus $0.50.
        assertTrue(out.contains("Server fund: $1.00"), out);
        assertTrue(out.contains("The fund only holds $1.00."), out);
        assertTrue(out.contains("Paid $0.50 from the fund to Sam."), out);
        assertTrue(out.contains("[money] Sam: $1.50"), out);
    }

    @Test
    void giveAddsMoneyAndXpWithLevelUpsAndPerkPoints() throws Exception {
        String out = play(folder, "join Kai", "Kai /jobs join miner", "console /jobs admin give money Kai miner 10",
                "console /jobs admin give xp Kai miner 1000", "money Kai", "console /jobs admin inspect Kai");
        assertTrue(out.contains("Gave Kai 10 money."), out);
        // Level 2 needs 282 XP, as GuiTest shows, so 1000 XP is enough for two level-ups, from 1
        // to 3.
        assertTrue(out.contains("Level up! Miner is now level 3."), out);
        assertTrue(out.contains("You have 2 unspent perk point(s)."), out);
        assertTrue(out.contains("miner: lvl 3"), out);
    }

    @Test
    void setCommandsAndResetsChangeAPlayersProgress() throws Exception {
        String out = play(folder, "join Pia", "Pia /jobs join miner", "console /jobs admin set Pia miner 5",
                "console /jobs admin setxp Pia miner 50", "console /jobs admin setprestige Pia miner 3",
                "Pia /jobs perks", "click Pia 0", "console /jobs admin inspect Pia",
                "console /jobs admin resetperks Pia miner", "console /jobs admin resetquests Pia",
                "console /jobs admin inspect Pia", "Pia /jobs quests");
        // Buying Fortune level 1 costs one point, so resetperks refunds it and the total goes from
        // 315 back to 316.
        assertTrue(out.contains("miner: lvl 5, XP 50, prestige 3, points 315,"), out);
        assertTrue(out.contains("You bought Fortune level 1."), out);
        assertTrue(out.contains("Perks of Pia in Miner were reset."), out);
        assertTrue(out.contains("miner: lvl 5, XP 50, prestige 3, points 316,"), out);
        // After resetquests, the coal quest shows zero progress again.
        assertTrue(out.contains("Mine coal ore (0/"), out);
    }

    @Test
    void validateAndReloadReportBrokenJobFiles() throws Exception {
        String out = play(folder, "console /jobs admin validate", "console /jobs admin reload");
        assertTrue(out.contains("No problems found."), out);
        // These counts are what the shipped default job and quest files give.
        assertTrue(out.contains("Reloaded: 7 job(s), 8 quest(s), 0 warning(s)."), out);
        // STONY is not a material, so validate reports one problem, and reload still loads
        // everything but counts one warning.
        edit(folder, "jobs/miner.yml", "    STONE: {money", "    STONY: {money");
        out = play(folder, "console /jobs admin validate", "console /jobs admin reload");
        assertTrue(out.contains("1 problem(s) found:"), out);
        assertTrue(out.contains("- job miner BREAK: unknown material 'STONY'"), out);
        assertTrue(out.contains("1 warning(s)."), out);
        out = playEditing(folder, "config.yml", "money: \"money * multiplier\"", "money: \"money * (\"",
                "console /jobs admin reload");
        // Only the counts are checked: the unparseable money formula does not stop any job or
        // quest from loading.
        assertTrue(out.contains("Reloaded: 7 job(s), 8 quest(s)"), out);
    }

    @Test
    void aLegacyConfigIsSplitIntoJobAndQuestFiles() throws Exception {
        Path data = Files.createDirectories(folder.resolve("plugins/FenvaNia"));
        // This is an older config with jobs and quests inline. The test expects it to be moved
        // into jobs/digger.yml and a quest file, with a .bak-v4 backup left behind. The quest's
        // amount is fixed at 1, so a single DIRT break completes it.
        Files.writeString(data.resolve("config.yml"), "jobs:\n  digger:\n    display-name: Digger\n    actions:\n"
                + "      BREAK:\n        DIRT: {money: 0.5, xp: 1}\nquests:\n  per-day: 1\n  pool:\n    dig:\n"
                + "      job: digger\n      action: BREAK\n      targets: [DIRT]\n      display-name: Dig dirt\n"
                + "      min-amount: 1\n      max-amount: 1\n      reward-money: 2.0\n      reward-xp: 1.0\n");
        String out = play(folder, "join Dan", "Dan /jobs join digger", "break Dan DIRT 1 64 1");
        assertTrue(out.contains("+$0.50 (Digger)"), out);
        assertTrue(out.contains("Quest done: Dig dirt!"), out);
        assertTrue(Files.exists(data.resolve("jobs/digger.yml")) && Files.exists(data.resolve("config.yml.bak-v4")));
        assertTrue(!Files.readString(data.resolve("config.yml")).contains("digger"));
    }

    @Test
    void importCopiesPlayersFromAnotherPluginsDatabase() throws Exception {
        Path source = Files.createDirectories(folder.resolve("plugins/Jobs")).resolve("jobs.sqlite.db");
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + source); Statement sql = db.createStatement()) {
            sql.execute("CREATE TABLE jobs_users (id INTEGER, player_uuid TEXT, username TEXT)");
            sql.execute("CREATE TABLE jobs_jobs (userid INTEGER, job TEXT, level INTEGER, experience REAL)");
            // Olaf's id is the offline-mode UUID derived from his name, so it matches the player
            // who joins in the runs below.
            sql.execute("INSERT INTO jobs_users VALUES (1, '" + UUID.nameUUIDFromBytes("OfflinePlayer:Olaf".getBytes(StandardCharsets.UTF_8)) + "', 'Olaf'),"
                    + " (2, '00000000-0000-0000-0000-000000000002', 'Pia')");
            // Blacksmith has no mapped job and is skipped. Miner for Olaf and Lumberjack for Pia
            // make the 2 imported entries.
            sql.execute("INSERT INTO jobs_jobs VALUES (1, 'Miner', 12, 50), (2, 'Lumberjack', 4, 10), (2, 'Blacksmith', 9, 1)");
        }
        play(folder, "join Olaf", "Olaf /jobs join builder");
        String out = play(folder, "join Olaf", "place Olaf BRICKS 2 64 2", "console /jobs admin import jobsreborn",
                "console /jobs admin inspect Olaf");
        assertTrue(out.contains("Imported 2 player(s), 2 job entries, skipped 1."), out);
        assertTrue(out.contains("Unmapped jobs (skipped): Blacksmith"), out);
        assertTrue(out.contains("miner: lvl 12, XP 50"), out);
        assertTrue(out.contains("builder: lvl 1, XP 1"), out);
    }

    @Test
    void levelUpsArePostedToTheWebhookAndOperatorsHearOfUpdates() throws Exception {
        List<String> posts = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer listener = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        listener.createContext("/hook", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 204 reply with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        listener.createContext("/version", exchange -> {
            // 6 is the byte length of "1.10.0".
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("1.10.0".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        listener.start();
        String out;
        try {
            play(folder);
            String local = "http://localhost:" + listener.getAddress().getPort();
            edit(folder, "config.yml", "webhook-url: \"\"", "webhook-url: \"" + local + "/hook\"");
            // This turns on the section whose enabled and url keys follow each other, pointing its
            // url at the local /version endpoint.
            edit(folder, "config.yml", "enabled: false\n  url: \"\"", "enabled: true\n  url: \"" + local + "/version\"");
            out = play(folder, "wait 1", "op Kai", "join Kai", "Kai /jobs join miner",
                    "console /jobs admin give xp Kai miner 300", "wait 1");
        } finally {
            listener.stop(0);
        }
        // 300 XP passes only the 282 needed for level 2, so exactly one post is expected.
        assertEquals(List.of("{\"content\":\"**Kai** reached level 2 in Miner\"}"), posts);
        assertTrue(out.contains("A newer plug-in version is available: 1.10.0 (running 1.0.0)"), out);
    }
}
