/*
 * Handles a player command with many subcommands, an admin branch and tab completion, all through
 * the shared plugin object that supplies every manager, GUI opener and repository used here.
 * onCommand checks the base permission, then dispatches on the lower-cased first argument;
 * handleAdmin does the same on the second argument after checking the admin permission. Handlers
 * validate input with requirePlayer and requireJob, which send their own error message, so each
 * handler only returns early. Every path returns true, so the server never prints its own usage
 * line. Player data comes from the job manager's cache, or from the repository for offline players
 * in the admin tools, whose edits are then saved asynchronously.
 */
package com.fenvania.command;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.api.JobTitle;
import com.fenvania.api.JoinResult;
import com.fenvania.gui.EditorGUI;
import com.fenvania.gui.JobInfoGUI;
import com.fenvania.gui.JobTopGUI;
import com.fenvania.gui.PerkGUI;
import com.fenvania.gui.QuestGUI;
import com.fenvania.gui.StatsGUI;
import com.fenvania.gui.FenvaNiaGUI;
import com.fenvania.manager.ContestManager;
import com.fenvania.manager.FeatureSettings;
import com.fenvania.manager.JobManager;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.JobStats;
import com.fenvania.model.PlayerJobData;
import com.fenvania.model.Quest;
import com.fenvania.model.QuestProgress;
import com.fenvania.storage.JobsRebornImporter;
import com.fenvania.storage.PlayerJobRepository;
import com.fenvania.util.MessageManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Acts as both executor and tab completer for the same command, and holds no per-player state of
 * its own; all lasting state lives in the plugin's managers.
 */
public class FenvaNiaCommand implements CommandExecutor, TabCompleter {

    /**
     * Used only by onTabComplete for the first argument. The aliases onCommand also accepts
     * (price, perk, quest, me, locale) are not offered, and "admin" is removed for senders without
     * the admin permission.
     */
    private static final List<String> SUBCOMMANDS = List.of(
            "gui", "join", "leave", "info", "prices", "top", "prestige", "perks",
            "ping", "quests", "stats", "overview", "contest", "lang", "togglenotify", "help", "admin");
    /**
     * Offered as the second argument after "admin"; these are the same fifteen names that
     * handleAdmin's switch dispatches on.
     */
    private static final List<String> ADMIN_SUBCOMMANDS = List.of(
            "reload", "set", "setxp", "setprestige", "boost", "resetquests",
            "resetperks", "editor", "signs", "contest", "fund", "import", "validate",
            "inspect", "give");

    /**
     * The only field: every manager, the config, the scheduler and the repository are reached
     * through it on each call, so reloaded managers are picked up without rebuilding this object.
     */
    private final FenvaNiaPlugin plugin;

    public FenvaNiaCommand(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before anything else, so even the GUI and help output need this permission.
        if (!sender.hasPermission("jobs.use")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return true;
        }
        // The length check comes first so that args[0] is never read on an empty array; a bare
        // command and "gui" both open the main menu.
        if (args.length == 0 || args[0].equalsIgnoreCase("gui")) {
            return openGui(sender);
        }

        // Lower-casing with Locale.ROOT keeps the dispatch independent of the server's default
        // locale, where for example Turkish rules would turn "INFO" into a string that is not
        // "info".
        return switch (args[0].toLowerCase(Locale.ROOT)) {
            case "join" -> handleJoin(sender, args);
            case "leave" -> handleLeave(sender, args);
            case "info" -> handleInfo(sender, args);
            case "prices", "price" -> handlePrices(sender, args);
            case "top" -> handleTop(sender, args);
            case "prestige" -> handlePrestige(sender, args);
            case "perks", "perk" -> handlePerks(sender, args);
            case "ping" -> handlePing(sender, args);
            case "quests", "quest" -> handleQuests(sender);
            case "stats" -> handleStats(sender, args);
            case "overview", "me" -> handleOverview(sender);
            case "contest" -> handleContest(sender);
            case "lang", "locale" -> handleLocale(sender, args);
            case "togglenotify" -> handleToggleNotify(sender);
            case "help" -> handleHelp(sender);
            case "admin" -> handleAdmin(sender, args);
            // An unknown subcommand shows the help text instead of returning false, so the
            // server's generic usage message is never shown.
            default -> handleHelp(sender);
        };
    }

    /**
     * Returns true for a player. For the console or another non-player it sends the player-only
     * message and returns false; callers then just return true, because the message has already
     * been sent.
     */
    private boolean requirePlayer(CommandSender sender) {
        if (sender instanceof Player) {
            return true;
        }
        plugin.getMessageManager().send(sender, "general.player-only");
        return false;
    }

    /**
     * Reads the job id at the given argument index. A missing argument sends the usage message and
     * an unknown id sends unknown-job with the raw text; both return null. Callers therefore only
     * check for null and send nothing more. Example: "join" alone has args.length 1, which is not
     * greater than index 1, so usage is sent.
     */
    private JobDefinition requireJob(CommandSender sender, String[] args, int index) {
        if (args.length <= index) {
            plugin.getMessageManager().send(sender, "command.usage");
            return null;
        }
        JobDefinition job = plugin.getConfigManager().getJob(args[index]);
        if (job == null) {
            plugin.getMessageManager().send(sender, "general.unknown-job", "job", args[index]);
        }
        return job;
    }

    /**
     * Looks up a localized fragment for this sender with the given placeholder pairs and applies
     * colour codes. Used wherever text goes straight to sendMessage instead of through
     * MessageManager.send.
     */
    private String fragment(CommandSender sender, String path, String... placeholders) {
        return MessageManager.colorize(plugin.getMessageManager().getFragment(sender, path, placeholders));
    }

    private boolean openGui(CommandSender sender) {
        if (!requirePlayer(sender)) {
            return true;
        }
        FenvaNiaGUI.open(plugin, (Player) sender);
        return true;
    }

    /**
     * The player check runs before the job lookup, so the console always gets the player-only
     * message, even with a bad job id.
     */
    private boolean handleJoin(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) {
            return true;
        }
        JobDefinition job = requireJob(sender, args, 1);
        if (job == null) {
            return true;
        }
        Player player = (Player) sender;
        sendJoinResult(plugin, player, job, plugin.getJobManager().join(player, job.getId()));
        return true;
    }

    /**
     * Static and given the plugin explicitly, so it needs no instance of this class. Turns a join
     * outcome into the matching message: the limit message shows this player's maximum job count,
     * and the cooldown message shows the remaining seconds formatted as a duration.
     */
    public static void sendJoinResult(FenvaNiaPlugin plugin, Player player, JobDefinition job, JoinResult result) {
        switch (result) {
            case SUCCESS -> plugin.getMessageManager().send(player, "job.joined",
                    "job", plugin.getMessageManager().jobName(player, job));
            case ALREADY_JOINED -> plugin.getMessageManager().send(player, "job.already-joined");
            case LIMIT_REACHED -> plugin.getMessageManager().send(player, "job.limit-reached",
                    "limit", String.valueOf(plugin.getJobManager().getMaxJobs(player)));
            case COOLDOWN -> plugin.getMessageManager().send(player, "job.cooldown",
                    "time", MessageManager.formatDuration(
                            plugin.getJobManager().getRemainingCooldownSeconds(player)));
            case UNKNOWN_JOB -> plugin.getMessageManager().send(player, "general.unknown-job", "job", job.getId());
        }
    }

    /**
     * Requires that the player already has the job, and sends not-joined otherwise. When
     * confirmLeave returns false the handler stops here without a message of its own. The job is
     * left only on a call where confirmLeave returns true.
     */
    private boolean handleLeave(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) {
            return true;
        }
        JobDefinition job = requireJob(sender, args, 1);
        if (job == null) {
            return true;
        }
        Player player = (Player) sender;
        if (!plugin.getJobManager().getData(player.getUniqueId()).hasJob(job.getId())) {
            plugin.getMessageManager().send(player, "job.not-joined");
            return true;
        }
        if (!plugin.getJobManager().confirmLeave(player, job.getId())) {
            return true;
        }
        // The left message reports the level before and after leaving, taken from the result
        // record; when left() is false nothing is sent here.
        JobManager.LeaveResult result = plugin.getJobManager().leave(player, job.getId());
        if (result.left()) {
            plugin.getMessageManager().send(player, "job.left",
                    "job", plugin.getMessageManager().jobName(sender, job),
                    "old", String.valueOf(result.oldLevel()),
                    "new", String.valueOf(result.newLevel()));
        }
        return true;
    }

    /**
     * Players get the job info GUI. Other senders fall through to the text price list with the
     * same arguments; handlePrices calls requireJob again, which finds the job a second time and
     * sends no duplicate message.
     */
    private boolean handleInfo(CommandSender sender, String[] args) {
        JobDefinition job = requireJob(sender, args, 1);
        if (job == null) {
            return true;
        }
        if (sender instanceof Player player) {
            JobInfoGUI.open(plugin, player, job);
            return true;
        }
        return handlePrices(sender, args);
    }

    /**
     * Prints a header with the sender's combined multiplier, then one block per action type
     * listing each action's money and XP, optionally filtered and sorted by the extra arguments.
     */
    private boolean handlePrices(CommandSender sender, String[] args) {
        JobDefinition job = requireJob(sender, args, 1);
        if (job == null) {
            return true;
        }
        // The console has no personal or prestige bonus, so its header shows only the boost
        // multiplier.
        double personal = 1.0;
        if (sender instanceof Player player) {
            PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
            JobProgress progress = data.getProgress(job.getId());
            // Prestige bonus: 1 + prestige × bonusPercent / 100. Example: prestige 2 with a 5
            // percent bonus gives 1.10; with a personal multiplier of 1.5 that is 1.65, and a 2.0
            // boost makes the header show 3.30.
            double prestige = progress == null ? 1.0
                    : 1.0 + progress.getPrestige() * plugin.getConfigManager().getPrestigeBonusPercent() / 100.0;
            personal = plugin.getJobManager().getMultiplier(player) * prestige;
        }
        double boost = plugin.getBoostManager().moneyMultiplier(job.getId());
        sender.sendMessage(fragment(sender, "command.prices-header",
                "job", plugin.getMessageManager().jobName(sender, job),
                "multiplier", String.format(Locale.ROOT, "%.2f", personal * boost)));

        // Arguments from index 2 on: "money" or "xp" choose the sort and any other word becomes
        // the search text, the last one of each kind winning. Example: "prices miner xp stone"
        // sorts by XP and keeps only actions whose key contains "stone".
        String sort = "name";
        String search = null;
        for (int i = 2; i < args.length; i++) {
            String arg = args[i].toLowerCase(Locale.ROOT);
            if (arg.equals("money") || arg.equals("xp")) {
                sort = arg;
            } else {
                search = arg;
            }
        }
        // Action types come in enum order. A type the job lacks, or one whose rows were all
        // filtered out, prints no header at all.
        for (ActionType type : ActionType.values()) {
            if (!job.hasAction(type)) {
                continue;
            }
            List<Map.Entry<String, ActionReward>> rows = new ArrayList<>();
            for (Map.Entry<String, ActionReward> entry : job.getActions(type).entrySet()) {
                if (search != null && !entry.getKey().toLowerCase(Locale.ROOT).contains(search)) {
                    continue;
                }
                rows.add(entry);
            }
            if (rows.isEmpty()) {
                continue;
            }
            // Money and XP sort highest first (b compared to a); the default sorts action keys
            // alphabetically, ascending.
            switch (sort) {
                case "money" -> rows.sort((a, b) -> Double.compare(b.getValue().money(), a.getValue().money()));
                case "xp" -> rows.sort((a, b) -> Double.compare(b.getValue().xp(), a.getValue().xp()));
                default -> rows.sort(Map.Entry.comparingByKey());
            }
            sender.sendMessage(MessageManager.colorize("&7" + type.name() + ":"));
            for (Map.Entry<String, ActionReward> entry : rows) {
                ActionReward reward = entry.getValue();
                // The market factor gives a one percent dead band: above 1.01 shows a green up
                // arrow, below 0.99 a red down arrow, and for example 1.005 shows none.
                double market = plugin.getBalanceManager().priceFactor(type, entry.getKey());
                String trend = market > 1.01 ? " &a\u25B2" : market < 0.99 ? " &c\u25BC" : "";
                // Each row's money is the base reward times the market factor, the global payout
                // multiplier and the job's payout multiplier, formatted in the job's economy
                // backend. The header's personal and boost multipliers are not applied to rows,
                // and XP is shown as configured.
                sender.sendMessage(MessageManager.colorize("  &f" + entry.getKey()
                        + " &8- &a" + plugin.getEconomyManager().format(reward.money() * market
                                * plugin.getConfigManager().getPayoutMultiplier() * job.getPayoutMultiplier(),
                                job.getEconomyBackend())
                        + " &7/ &b" + formatNumber(reward.xp()) + " XP" + trend));
            }
        }
        return true;
    }

    private boolean handleTop(CommandSender sender, String[] args) {
        // The global board is chosen when no board is named or the word "total" is given; any
        // other word must be a job id.
        boolean total = args.length < 2 || args[1].equalsIgnoreCase("total");
        JobDefinition job = total ? null : requireJob(sender, args, 1);
        if (!total && job == null) {
            return true;
        }
        // Only a player asking for a single job gets the GUI; the total board, and every board for
        // the console, is printed as text.
        if (!total && sender instanceof Player player) {
            JobTopGUI.open(plugin, player, job);
            return true;
        }
        String name = total ? fragment(sender, "command.top-total")
                : plugin.getMessageManager().jobName(sender, job);
        sender.sendMessage(fragment(sender, "command.top-header", "job", name));
        // A null key selects the total board in the leaderboard cache, and at most the first ten
        // entries are printed.
        List<PlayerJobRepository.TopEntry> top = plugin.getLeaderboardCache().get(total ? null : job.getId());
        for (int i = 0; i < Math.min(10, top.size()); i++) {
            PlayerJobRepository.TopEntry entry = top.get(i);
            sender.sendMessage(fragment(sender, "command.top-entry",
                    "position", String.valueOf(i + 1),
                    "player", entry.name(),
                    "level", String.valueOf(entry.level()),
                    "prestige", String.valueOf(entry.prestige())));
        }
        if (sender instanceof Player self) {
            // A rank above zero is printed as the sender's position; zero or less is shown as
            // unranked.
            int own = plugin.getLeaderboardCache().rank(total ? null : job.getId(), self.getUniqueId());
            sender.sendMessage(own > 0
                    ? fragment(sender, "command.top-own", "position", String.valueOf(own))
                    : fragment(sender, "command.top-own-unranked"));
        }
        return true;
    }

    private boolean handlePrestige(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) {
            return true;
        }
        JobDefinition job = requireJob(sender, args, 1);
        if (job == null) {
            return true;
        }
        Player player = (Player) sender;
        // On success the progress is read again after prestige() ran, so the message shows the new
        // prestige count.
        JobManager.PrestigeResult result = plugin.getJobManager().prestige(player, job.getId());
        switch (result) {
            case SUCCESS -> {
                JobProgress progress = plugin.getJobManager().getData(player.getUniqueId()).getProgress(job.getId());
                plugin.getMessageManager().send(player, "job.prestige-success",
                        "job", plugin.getMessageManager().jobName(sender, job),
                        "prestige", String.valueOf(progress.getPrestige()));
            }
            case MAXED -> plugin.getMessageManager().send(player, "job.prestige-maxed");
            case DISABLED -> plugin.getMessageManager().send(player, "job.prestige-disabled");
            // The not-ready message shows the configured level at which prestige becomes possible,
            // together with the job name.
            case LEVEL_TOO_LOW -> plugin.getMessageManager().send(player, "job.prestige-not-ready",
                    "level", String.valueOf(plugin.getConfigManager().getPrestigeFromLevel()),
                    "job", plugin.getMessageManager().jobName(sender, job));
            case NOT_JOINED -> plugin.getMessageManager().send(player, "job.not-joined");
        }
        return true;
    }

    private boolean handlePerks(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) {
            return true;
        }
        Player player = (Player) sender;
        // Checked before the reset branch, so resetting is also blocked while perks are disabled.
        if (!plugin.getConfigManager().features().perks().enabled()) {
            plugin.getMessageManager().send(player, "perk.disabled");
            return true;
        }
        if (args.length >= 2 && args[1].equalsIgnoreCase("reset")) {
            return handlePerkReset(player, args);
        }
        // Without a job argument the player's primary job is used. job.none is sent only in that
        // case, because with an argument requireJob has already reported the failure.
        JobDefinition job = args.length >= 2 ? requireJob(sender, args, 1)
                : plugin.getJobManager().getPrimaryJob(player);
        if (job == null) {
            if (args.length < 2) {
                plugin.getMessageManager().send(player, "job.none");
            }
            return true;
        }
        PerkGUI.open(plugin, player, job);
        return true;
    }

    /**
     * The optional job id sits at index 2 ("perks reset <job>"), and falls back to the primary job
     * as in handlePerks.
     */
    private boolean handlePerkReset(Player player, String[] args) {
        JobDefinition job = args.length >= 3 ? requireJob(player, args, 2)
                : plugin.getJobManager().getPrimaryJob(player);
        if (job == null) {
            if (args.length < 3) {
                plugin.getMessageManager().send(player, "job.none");
            }
            return true;
        }
        MessageManager messages = plugin.getMessageManager();
        // The cost comes from config, default 5000, formatted in the job's backend; it is shown in
        // both the confirmation and the not-enough-money messages.
        String cost = plugin.getEconomyManager().format(
                plugin.getConfig().getDouble("perk-reset.cost", 5000), job.getEconomyBackend());
        // While resets are enabled in config, a call where armed returns false for the key
        // "perkreset:<jobId>" only sends the confirmation and stops; the reset runs on a call
        // where armed returns true. The key is per job. With resets disabled in config, reset is
        // called at once and its result is reported.
        if (plugin.getConfig().getBoolean("perk-reset.enabled", true)
                && !plugin.getJobManager().armed(player, "perkreset:" + job.getId())) {
            messages.send(player, "perk.reset-confirm",
                    "job", messages.jobName(player, job), "cost", cost);
            return true;
        }
        switch (plugin.getPerkManager().reset(player, job.getId())) {
            case SUCCESS -> messages.send(player, "perk.reset-done", "job", messages.jobName(player, job));
            case DISABLED -> messages.send(player, "perk.reset-disabled");
            case NOT_JOINED -> messages.send(player, "job.not-joined");
            case NOTHING -> messages.send(player, "perk.reset-nothing");
            case NO_MONEY -> messages.send(player, "perk.reset-no-money", "cost", cost);
        }
        return true;
    }

    private boolean handlePing(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) {
            return true;
        }
        // The optional second argument is passed through as the ping target, or null when absent.
        plugin.getStructurePingManager().ping((Player) sender, args.length >= 2 ? args[1] : null);
        return true;
    }

    private boolean handleQuests(CommandSender sender) {
        if (!requirePlayer(sender)) {
            return true;
        }
        if (!plugin.getConfigManager().isQuestsEnabled()) {
            plugin.getMessageManager().send(sender, "quest.disabled");
            return true;
        }
        QuestGUI.open(plugin, (Player) sender);
        return true;
    }

    /**
     * Naming a player needs the admin permission even when the name is the sender's own, and only
     * online players are found. Without a name, the sender must be a player and becomes the
     * target.
     */
    private boolean handleStats(CommandSender sender, String[] args) {
        Player target;
        if (args.length >= 2) {
            if (!sender.hasPermission("jobs.admin")) {
                plugin.getMessageManager().send(sender, "general.no-permission");
                return true;
            }
            target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[1]);
                return true;
            }
        } else if (!requirePlayer(sender)) {
            return true;
        } else {
            target = (Player) sender;
        }
        // When the resolved target is the sender object itself the stats GUI opens; any other
        // target is printed as chat lines to the sender.
        if (sender == target) {
            StatsGUI.open(plugin, target);
            return true;
        }
        PlayerJobData data = plugin.getJobManager().getData(target.getUniqueId());
        sender.sendMessage(fragment(sender, "command.stats-header", "player", target.getName()));
        // An empty job list sends job.none but does not return, so the income and quest sections
        // below still print.
        if (data.getJobs().isEmpty()) {
            plugin.getMessageManager().send(sender, "job.none");
        }
        for (Map.Entry<String, JobProgress> entry : data.getJobs().entrySet()) {
            JobDefinition job = plugin.getConfigManager().getJob(entry.getKey());
            // Stored jobs that no longer exist in the configuration are skipped silently.
            if (job == null) {
                continue;
            }
            JobProgress progress = entry.getValue();
            JobTitle title = job.getTitleFor(progress.getLevel());
            sender.sendMessage(fragment(sender, "command.stats-entry",
                    "job", plugin.getMessageManager().jobName(sender, job),
                    "level", String.valueOf(progress.getLevel()),
                    "xp", String.valueOf((int) progress.getXp()),
                    "required", String.valueOf((int) plugin.getJobManager().xpForLevel(progress.getLevel() + 1)),
                    "prestige", String.valueOf(progress.getPrestige()),
                    "title", title != null ? plugin.getMessageManager().titleName(sender, job, title) : "-"));
            JobStats stats = data.getStats(job.getId());
            sender.sendMessage(fragment(sender, "command.stats-lifetime",
                    "earned", plugin.getEconomyManager().format(stats.getTotalEarned(), job.getEconomyBackend()),
                    "actions", String.valueOf(stats.getActions()),
                    "time", MessageManager.formatDuration(stats.getSecondsWorked()),
                    "top", stats.topAction() != null ? stats.topAction() : "-"));
        }
        // The remaining income and the time until its window resets are shown only while the
        // income limit is enabled.
        if (plugin.getConfigManager().isIncomeLimitEnabled()) {
            sender.sendMessage(fragment(sender, "command.stats-income",
                    "remaining", plugin.getEconomyManager().format(plugin.getJobManager().remainingIncome(data)),
                    "time", MessageManager.formatDuration(plugin.getJobManager().getIncomeWindowResetSeconds(data))));
        }
        if (plugin.getConfigManager().isQuestsEnabled()) {
            // Each stored quest with a known template is described by the quest manager; quests
            // whose template is gone are skipped.
            for (Map.Entry<String, QuestProgress> entry : data.getQuests().entrySet()) {
                Quest quest = plugin.getConfigManager().getQuest(entry.getKey());
                if (quest == null) {
                    continue;
                }
                sender.sendMessage(MessageManager.colorize("&7- &f"
                        + plugin.getQuestManager().describe(quest, entry.getValue())));
            }
        }
        return true;
    }

    private boolean handleContest(CommandSender sender) {
        ContestManager contest = plugin.getContestManager();
        if (!contest.isRunning()) {
            plugin.getMessageManager().send(sender, "contest.none");
            return true;
        }
        // When the contest's job id does not resolve to a job, "*" stands in the header instead of
        // a job name.
        JobDefinition job = plugin.getConfigManager().getJob(contest.getJobId());
        sender.sendMessage(fragment(sender, "contest.standings-header",
                "job", job != null ? plugin.getMessageManager().jobName(sender, job) : "*",
                "time", MessageManager.formatDuration(contest.getRemainingSeconds())));
        List<ContestManager.Score> ranking = contest.ranking();
        for (int i = 0; i < Math.min(10, ranking.size()); i++) {
            ContestManager.Score score = ranking.get(i);
            // Points are formatted as currency for the money metric and as plain numbers
            // otherwise; at most the first ten places are printed.
            String points = contest.getMetric() == FeatureSettings.ContestMetric.MONEY
                    ? plugin.getEconomyManager().format(score.points()) : formatNumber(score.points());
            sender.sendMessage(fragment(sender, "contest.standings-entry",
                    "place", String.valueOf(i + 1), "player", score.name(), "points", points));
        }
        return true;
    }

    private boolean handleLocale(CommandSender sender, String[] args) {
        if (!requirePlayer(sender)) {
            return true;
        }
        Player player = (Player) sender;
        // Without an argument, the available locales are listed instead of one being set.
        if (args.length < 2) {
            plugin.getMessageManager().send(player, "command.locale-available",
                    "locales", String.join(", ", plugin.getMessageManager().getAvailableLocales()));
            return true;
        }
        // The chosen locale is lower-cased before the check and is stored on the player's job data
        // only when the message manager knows it.
        String locale = args[1].toLowerCase(Locale.ROOT);
        if (!plugin.getMessageManager().hasLocale(locale)) {
            plugin.getMessageManager().send(player, "command.locale-unknown", "locale", locale);
            return true;
        }
        plugin.getJobManager().getData(player.getUniqueId()).setLocale(locale);
        plugin.getMessageManager().send(player, "command.locale-set", "locale", locale);
        return true;
    }

    /**
     * Prints one line per joined job with level, an XP bar, percent, open quests and unspent perk
     * points.
     */
    private boolean handleOverview(CommandSender sender) {
        if (!requirePlayer(sender)) {
            return true;
        }
        Player player = (Player) sender;
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        if (data.getJobs().isEmpty()) {
            plugin.getMessageManager().send(player, "job.none");
            return true;
        }
        player.sendMessage(fragment(player, "overview.header"));
        for (Map.Entry<String, JobProgress> entry : data.getJobs().entrySet()) {
            JobDefinition job = plugin.getConfigManager().getJob(entry.getKey());
            if (job == null) {
                continue;
            }
            JobProgress progress = entry.getValue();
            double required = plugin.getJobManager().xpForLevel(progress.getLevel() + 1);
            // Ten-segment bar: filled = round(xp / required × 10), clamped to 0..10. Example: 450
            // of 1000 XP gives 4.5, which Math.round takes to 5, so five green and five grey
            // segments.
            int filled = (int) Math.max(0, Math.min(10, Math.round(progress.getXp() / required * 10)));
            String bar = "&a" + "|".repeat(filled) + "&8" + "|".repeat(10 - filled);
            // Counts this player's unclaimed quests whose template belongs to this job; quests
            // whose template is missing are ignored. Every quest is scanned again for each job.
            int open = 0;
            for (QuestProgress quest : data.getQuests().values()) {
                Quest template = plugin.getConfigManager().getQuest(quest.getQuestId());
                if (template != null && template.getJobId().equals(job.getId()) && !quest.isClaimed()) {
                    open++;
                }
            }
            player.sendMessage(fragment(player, "overview.job",
                    "job", plugin.getMessageManager().jobName(player, job),
                    "level", String.valueOf(progress.getLevel()),
                    "bar", bar,
                    "percent", String.valueOf((int) Math.min(100, progress.getXp() / required * 100)),
                    "quests", String.valueOf(open),
                    "points", String.valueOf(plugin.getPerkManager().availablePoints(data, job.getId()))));
        }
        return true;
    }

    private boolean handleToggleNotify(CommandSender sender) {
        if (!requirePlayer(sender)) {
            return true;
        }
        Player player = (Player) sender;
        PlayerJobData data = plugin.getJobManager().getData(player.getUniqueId());
        // Flips the stored flag, and the message reads the flag back, so it always reports the new
        // state.
        data.setNotifyEnabled(!data.isNotifyEnabled());
        plugin.getMessageManager().send(player,
                data.isNotifyEnabled() ? "command.notify-on" : "command.notify-off");
        return true;
    }

    private boolean handleHelp(CommandSender sender) {
        for (String line : plugin.getMessageManager().getList(sender, "command.help")) {
            sender.sendMessage(MessageManager.colorize(line));
        }
        // Admin help lines are appended only for holders of the admin permission.
        if (sender.hasPermission("jobs.admin")) {
            for (String line : plugin.getMessageManager().getList(sender, "command.help-admin")) {
                sender.sendMessage(MessageManager.colorize(line));
            }
        }
        return true;
    }

    private boolean handleAdmin(CommandSender sender, String[] args) {
        // Checked here as well as in the tab completer, because typing the subcommand by hand
        // reaches this method regardless of completion.
        if (!sender.hasPermission("jobs.admin")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return true;
        }
        if (args.length < 2) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        return switch (args[1].toLowerCase(Locale.ROOT)) {
            // A third argument reloads only that job; without one, everything is reloaded.
            case "reload" -> args.length >= 3 ? adminReloadJob(sender, args[2]) : adminReload(sender);
            case "set" -> adminSet(sender, args, "level");
            case "setxp" -> adminSet(sender, args, "xp");
            case "setprestige" -> adminSet(sender, args, "prestige");
            case "boost" -> adminBoost(sender, args);
            case "resetquests" -> adminResetQuests(sender, args);
            case "resetperks" -> adminResetPerks(sender, args);
            case "editor" -> adminEditor(sender);
            case "signs" -> adminSigns(sender);
            case "contest" -> adminContest(sender, args);
            case "fund" -> adminFund(sender, args);
            case "import" -> adminImport(sender, args);
            case "validate" -> adminValidate(sender);
            case "give" -> adminGive(sender, args);
            case "inspect" -> adminInspect(sender, args);
            default -> {
                plugin.getMessageManager().send(sender, "command.usage-admin");
                yield true;
            }
        };
    }

    private boolean adminReload(CommandSender sender) {
        // Everything is reloaded first, so validation runs on the new configuration; only the
        // warning count is reported, and "admin validate" lists the warnings themselves.
        plugin.reloadEverything();
        List<String> warnings = plugin.getConfigManager().validate();
        plugin.getMessageManager().send(sender, "admin.reloaded",
                "jobs", String.valueOf(plugin.getConfigManager().getJobs().size()),
                "quests", String.valueOf(plugin.getConfigManager().getQuests().size()),
                "warnings", String.valueOf(warnings.size()));
        return true;
    }

    /**
     * Form: admin give <xp|money> <player> <job> <amount>, so six arguments are needed. The player
     * must be online, and the job is required even for money because its economy backend receives
     * the deposit.
     */
    private boolean adminGive(CommandSender sender, String[] args) {
        if (args.length < 6) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[3]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[3]);
            return true;
        }
        JobDefinition job = plugin.getConfigManager().getJob(args[4]);
        if (job == null) {
            plugin.getMessageManager().send(sender, "general.unknown-job", "job", args[4]);
            return true;
        }
        double amount;
        try {
            amount = Double.parseDouble(args[5]);
        } catch (NumberFormatException e) {
            plugin.getMessageManager().send(sender, "admin.invalid-number", "value", args[5]);
            return true;
        }
        // Zero and negative amounts are refused with the same invalid-number message as unparsable
        // text.
        if (amount <= 0) {
            plugin.getMessageManager().send(sender, "admin.invalid-number", "value", args[5]);
            return true;
        }
        // The type word is checked last, so a bad type with otherwise valid arguments gets the
        // usage message.
        switch (args[2].toLowerCase(Locale.ROOT)) {
            // Giving xp requires the player to have joined the job. Money is deposited through the
            // job's economy backend with no such check; a refused deposit is reported.
            case "xp" -> {
                if (!plugin.getJobManager().getData(target.getUniqueId()).hasJob(job.getId())) {
                    plugin.getMessageManager().send(sender, "job.not-joined");
                    return true;
                }
                plugin.getJobManager().giveXp(target, job.getId(), amount);
            }
            case "money" -> {
                if (!plugin.getEconomyManager().deposit(target, amount, job.getEconomyBackend())) {
                    plugin.getMessageManager().send(sender, "general.economy-missing");
                    return true;
                }
            }
            default -> {
                plugin.getMessageManager().send(sender, "command.usage-admin");
                return true;
            }
        }
        // The confirmation echoes the lower-cased type word, and the amount is run through
        // formatNumber, so 100 shows as "100".
        plugin.getMessageManager().send(sender, "admin.give-done",
                "player", target.getName(), "amount", formatNumber(amount), "type",
                args[2].toLowerCase(Locale.ROOT));
        return true;
    }

    private boolean adminReloadJob(CommandSender sender, String id) {
        // The whole single-job reload is done by the config manager; this method only reports
        // success or failure by the id typed.
        if (!plugin.getConfigManager().reloadJob(id)) {
            plugin.getMessageManager().send(sender, "admin.reload-job-failed", "job", id);
            return true;
        }
        plugin.getMessageManager().send(sender, "admin.reload-job-done", "job", id);
        return true;
    }

    /**
     * At most twenty warnings are printed, followed by a count of the rest. Example: 27 warnings
     * print twenty lines and then "7" more.
     */
    private boolean adminValidate(CommandSender sender) {
        List<String> warnings = plugin.getConfigManager().validate();
        if (warnings.isEmpty()) {
            plugin.getMessageManager().send(sender, "admin.validate-ok");
            return true;
        }
        plugin.getMessageManager().send(sender, "admin.validate-found", "count", String.valueOf(warnings.size()));
        for (int i = 0; i < Math.min(20, warnings.size()); i++) {
            sender.sendMessage(MessageManager.colorize("&8- &7" + warnings.get(i)));
        }
        if (warnings.size() > 20) {
            plugin.getMessageManager().send(sender, "admin.validate-more",
                    "count", String.valueOf(warnings.size() - 20));
        }
        return true;
    }

    private boolean adminInspect(CommandSender sender, String[] args) {
        if (args.length < 3) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        // An online player is tried first, then findOffline; for offline players the data is
        // loaded from the repository for reading only and is not saved here.
        OfflinePlayer target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            target = findOffline(args[2]);
        }
        if (target == null) {
            plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[2]);
            return true;
        }
        // Treated as online only when the player is connected and their data is in the job
        // manager's cache; otherwise the stored copy is used.
        boolean online = target.getPlayer() != null && plugin.getJobManager().isCached(target.getUniqueId());
        PlayerJobData data = online ? plugin.getJobManager().getData(target.getUniqueId())
                : plugin.getRepository().load(target.getUniqueId());
        long wait = 0;
        if (online) {
            wait = plugin.getJobManager().getRemainingCooldownSeconds(target.getPlayer());
        } else if (data.getLastJobChangeMillis() > 0) {
            long end = data.getLastJobChangeMillis()
                    + plugin.getConfigManager().getJobSwitchCooldownDefaultSeconds() * 1000L;
            wait = Math.max(0, (end - System.currentTimeMillis()) / 1000);
        }
        boolean afk = online && plugin.getAfkTracker().isAfk(target.getUniqueId());
        sender.sendMessage(fragment(sender, "admin.inspect-header",
                "player", String.valueOf(target.getName()),
                "online", String.valueOf(online), "afk", String.valueOf(afk),
                "cooldown", wait > 0 ? MessageManager.formatDuration(wait) : "-"));
        for (Map.Entry<String, JobProgress> entry : data.getJobs().entrySet()) {
            JobStats stats = data.getStats(entry.getKey());
            JobProgress progress = entry.getValue();
            sender.sendMessage(fragment(sender, "admin.inspect-job",
                    "job", entry.getKey(),
                    "level", String.valueOf(progress.getLevel()),
                    "xp", String.valueOf((int) progress.getXp()),
                    "prestige", String.valueOf(progress.getPrestige()),
                    "points", String.valueOf(plugin.getPerkManager().availablePoints(data, entry.getKey())),
                    "earned", formatNumber(stats.getTotalEarned()),
                    "today", formatNumber(stats.getDailyEarned(LocalDate.now().toEpochDay()))));
        }
        return true;
    }

    /**
     * Tries the server's name cache first, then the repository's name-to-UUID lookup; returns null
     * when neither knows the name.
     */
    private OfflinePlayer findOffline(String name) {
        OfflinePlayer cached = Bukkit.getOfflinePlayerIfCached(name);
        if (cached != null) {
            return cached;
        }
        UUID uuid = plugin.getRepository().findUuid(name);
        return uuid == null ? null : Bukkit.getOfflinePlayer(uuid);
    }

    /**
     * Form: admin set|setxp|setprestige <player> <job> <value>. Offline players are allowed: their
     * data is loaded from the repository, changed and saved asynchronously, while cached data is
     * changed in place.
     */
    private boolean adminSet(CommandSender sender, String[] args, String field) {
        if (args.length < 5) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        OfflinePlayer target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            target = findOffline(args[2]);
        }
        if (target == null) {
            plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[2]);
            return true;
        }
        JobDefinition job = plugin.getConfigManager().getJob(args[3]);
        if (job == null) {
            plugin.getMessageManager().send(sender, "general.unknown-job", "job", args[3]);
            return true;
        }
        double value;
        try {
            value = Double.parseDouble(args[4]);
        } catch (NumberFormatException e) {
            plugin.getMessageManager().send(sender, "admin.invalid-number", "value", args[4]);
            return true;
        }
        boolean online = plugin.getJobManager().isCached(target.getUniqueId());
        PlayerJobData data = online
                ? plugin.getJobManager().getData(target.getUniqueId())
                : plugin.getRepository().load(target.getUniqueId());
        JobProgress progress = data.getProgress(job.getId());
        // A player without progress in this job gets a fresh JobProgress(1, 0, 0) inserted before
        // the field is set.
        if (progress == null) {
            progress = new JobProgress(1, 0, 0);
            data.putProgress(job.getId(), progress);
        }
        switch (field) {
            // Level is truncated and kept at 1 or more, XP kept at 0 or more, and prestige
            // truncated and kept at 0 or more. Example: a level value of 7.9 sets 7, and -3 sets
            // 1.
            case "level" -> progress.setLevel(Math.max(1, (int) value));
            case "xp" -> progress.setXp(Math.max(0, value));
            case "prestige" -> progress.setPrestige(Math.max(0, (int) value));
            default -> {
            }
        }
        if (!online) {
            // A stored player may have no name on record, so the typed name is passed to save
            // instead.
            String name = target.getName() != null ? target.getName() : args[2];
            plugin.getScheduler().runAsync(() -> plugin.getRepository().save(data, name));
        }
        plugin.getMessageManager().send(sender, "admin.set-success",
                "job", plugin.getMessageManager().jobName(sender, job),
                "player", args[2], "field", field, "value", String.valueOf((int) value));
        return true;
    }

    /**
     * Form: admin boost <multiplier> <minutes> [jobs...]. Every job id is checked before anything
     * changes, so one unknown id leaves the boost untouched.
     */
    private boolean adminBoost(CommandSender sender, String[] args) {
        if (args.length < 4) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        double multiplier;
        long minutes;
        try {
            multiplier = Double.parseDouble(args[2]);
            minutes = Long.parseLong(args[3]);
        } catch (NumberFormatException e) {
            plugin.getMessageManager().send(sender, "admin.invalid-number", "value", args[2] + "/" + args[3]);
            return true;
        }
        List<String> jobs = new ArrayList<>();
        for (int i = 4; i < args.length; i++) {
            JobDefinition job = plugin.getConfigManager().getJob(args[i]);
            if (job == null) {
                plugin.getMessageManager().send(sender, "general.unknown-job", "job", args[i]);
                return true;
            }
            jobs.add(job.getId());
        }
        // A boost is active only with a multiplier above 1 and a positive duration; anything else
        // stops it and stores an end time of 0. Example: "2.0 30" ends at now + 1,800,000 ms.
        boolean enable = multiplier > 1 && minutes > 0;
        plugin.getConfig().set("multipliers.boost.active", enable);
        plugin.getConfig().set("multipliers.boost.multiplier", multiplier);
        plugin.getConfig().set("multipliers.boost.jobs", jobs);
        plugin.getConfig().set("multipliers.boost.until-unix-millis", enable
                ? System.currentTimeMillis() + minutes * 60_000L : 0L);
        // Saving and then reloading the config manager makes the new boost values take effect at
        // once.
        plugin.saveConfig();
        plugin.getConfigManager().load();
        if (enable) {
            // An empty job list means the boost covers all jobs and is shown as "*".
            String jobNames = jobs.isEmpty() ? "*" : String.join(", ", jobs);
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                // Each online player is told through the scheduler's per-entity task; a player who
                // sent the command is among them, so only a non-player sender is told separately
                // below.
                plugin.getScheduler().runEntity(player, () -> plugin.getMessageManager().send(player,
                        "admin.boost-started", "multiplier", String.valueOf(multiplier),
                        "minutes", String.valueOf(minutes), "jobs", jobNames));
            }
            if (!(sender instanceof Player)) {
                plugin.getMessageManager().send(sender, "admin.boost-started",
                        "multiplier", String.valueOf(multiplier),
                        "minutes", String.valueOf(minutes), "jobs", jobNames);
            }
        } else {
            plugin.getMessageManager().send(sender, "admin.boost-stopped");
        }
        return true;
    }

    /**
     * Form: admin resetquests <player>, online players only. Clears all quests and sets the stored
     * quest day and week to 0, then has the quest manager refresh the player's quests.
     */
    private boolean adminResetQuests(CommandSender sender, String[] args) {
        if (args.length < 3) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[2]);
            return true;
        }
        PlayerJobData data = plugin.getJobManager().getData(target.getUniqueId());
        data.getQuests().clear();
        data.setQuestDay(0L);
        data.setQuestWeek(0L);
        plugin.getQuestManager().refreshIfNeeded(target);
        plugin.getMessageManager().send(sender, "admin.quests-reset", "player", target.getName());
        return true;
    }

    /**
     * Form: admin resetperks <player> <job>, online players only. Removes that job's perk entry
     * and then refreshes the player's permissions so they follow the removal.
     */
    private boolean adminResetPerks(CommandSender sender, String[] args) {
        if (args.length < 4) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[2]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[2]);
            return true;
        }
        JobDefinition job = plugin.getConfigManager().getJob(args[3]);
        if (job == null) {
            plugin.getMessageManager().send(sender, "general.unknown-job", "job", args[3]);
            return true;
        }
        plugin.getJobManager().getData(target.getUniqueId()).getPerks().remove(job.getId());
        plugin.getPerkManager().refreshPermissions(target);
        plugin.getMessageManager().send(sender, "admin.perks-reset",
                "player", target.getName(), "job", plugin.getMessageManager().jobName(sender, job));
        return true;
    }

    private boolean adminEditor(CommandSender sender) {
        if (!requirePlayer(sender)) {
            return true;
        }
        // The editor needs its own permission on top of the admin one, and a player sender.
        if (!sender.hasPermission("jobs.admin.editor")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return true;
        }
        EditorGUI.open(plugin, (Player) sender);
        return true;
    }

    private boolean adminSigns(CommandSender sender) {
        // Sign definitions load on the calling thread; the leaderboard refresh and then the
        // toplist redraw run asynchronously in that order, so the signs use fresh rankings. The
        // confirmation is sent before that work finishes.
        plugin.getSignManager().load();
        plugin.getScheduler().runAsync(() -> {
            plugin.getLeaderboardCache().refresh();
            plugin.getSignManager().refreshToplists();
        });
        plugin.getMessageManager().send(sender, "admin.signs-reloaded");
        return true;
    }

    private boolean adminContest(CommandSender sender, String[] args) {
        ContestManager contest = plugin.getContestManager();
        // With no action "status" is assumed, and any action other than start or stop shows the
        // standings.
        String action = args.length >= 3 ? args[2].toLowerCase(Locale.ROOT) : "status";
        switch (action) {
            case "start" -> {
                if (args.length < 5) {
                    plugin.getMessageManager().send(sender, "command.usage-admin");
                    return true;
                }
                String jobId = null;
                // "all" leaves the job id null, which starts a contest across all jobs.
                if (!args[3].equalsIgnoreCase("all")) {
                    JobDefinition job = plugin.getConfigManager().getJob(args[3]);
                    if (job == null) {
                        plugin.getMessageManager().send(sender, "general.unknown-job", "job", args[3]);
                        return true;
                    }
                    jobId = job.getId();
                }
                long minutes;
                try {
                    minutes = Long.parseLong(args[4]);
                } catch (NumberFormatException e) {
                    plugin.getMessageManager().send(sender, "admin.invalid-number", "value", args[4]);
                    return true;
                }
                // The duration is raised to at least one minute, and a false return from start
                // means a contest is already running.
                if (!contest.start(jobId, Math.max(1L, minutes))) {
                    plugin.getMessageManager().send(sender, "contest.already-running");
                }
            }
            case "stop" -> {
                if (!contest.isRunning()) {
                    plugin.getMessageManager().send(sender, "contest.none");
                } else {
                    contest.end();
                }
            }
            default -> handleContest(sender);
        }
        return true;
    }

    private boolean adminFund(CommandSender sender, String[] args) {
        // "fund give <player> <amount>" pays a player from the fund; any other form only shows the
        // fund balance.
        if (args.length >= 5 && args[2].equalsIgnoreCase("give")) {
            OfflinePlayer target = Bukkit.getPlayerExact(args[3]);
            if (target == null) {
                target = findOffline(args[3]);
            }
            if (target == null) {
                plugin.getMessageManager().send(sender, "admin.player-not-found", "player", args[3]);
                return true;
            }
            double amount;
            try {
                amount = Double.parseDouble(args[4]);
            } catch (NumberFormatException e) {
                plugin.getMessageManager().send(sender, "admin.invalid-number", "value", args[4]);
                return true;
            }
            // The money is taken from the fund before the deposit; if the deposit fails, the same
            // amount is added back so the fund balance stays as it was.
            if (!plugin.getFundManager().take(amount)) {
                plugin.getMessageManager().send(sender, "admin.fund-too-low", "amount",
                        plugin.getEconomyManager().format(plugin.getFundManager().getBalance()));
                return true;
            }
            if (!plugin.getEconomyManager().deposit(target, amount)) {
                plugin.getFundManager().add(amount);
                plugin.getMessageManager().send(sender, "general.economy-missing");
                return true;
            }
            plugin.getMessageManager().send(sender, "admin.fund-paid",
                    "player", args[3], "amount", plugin.getEconomyManager().format(amount));
            return true;
        }
        plugin.getMessageManager().send(sender, "admin.fund-balance",
                "amount", plugin.getEconomyManager().format(plugin.getFundManager().getBalance()));
        return true;
    }

    /**
     * Form: admin import jobsreborn [source] [user] [password], with "--dry" allowed anywhere.
     */
    private boolean adminImport(CommandSender sender, String[] args) {
        if (args.length < 3 || !args[2].equalsIgnoreCase("jobsreborn")) {
            plugin.getMessageManager().send(sender, "command.usage-admin");
            return true;
        }
        boolean dry = Arrays.stream(args).anyMatch(a -> a.equalsIgnoreCase("--dry"));
        // "--dry" is stripped before the positional reads, so the positions stay fixed. Example:
        // "admin import jobsreborn --dry data.db" leaves "data.db" at index 3.
        args = Arrays.stream(args).filter(a -> !a.equalsIgnoreCase("--dry")).toArray(String[]::new);
        // Defaults: the source path shown, a null user and an empty password; the table prefix
        // comes from config, default "jobs_".
        String source = args.length >= 4 ? args[3] : "Jobs/jobs.sqlite.db";
        String user = args.length >= 5 ? args[4] : null;
        String password = args.length >= 6 ? args[5] : "";
        String prefix = plugin.getConfig().getString("import.table-prefix", "jobs_");
        plugin.getMessageManager().send(sender, "admin.import-started", "source", source);
        // The import runs off the main thread, and its result messages are sent from that task.
        // The leaderboard is refreshed afterwards even on a dry run. Any exception is reported to
        // the sender by its message and logged with its stack trace.
        plugin.getScheduler().runAsync(() -> {
            try {
                JobsRebornImporter.Result result = new JobsRebornImporter(plugin)
                        .run(source, user, password, prefix, dry);
                plugin.getMessageManager().send(sender, "admin.import-done",
                        "players", String.valueOf(result.players()),
                        "jobs", String.valueOf(result.jobs()),
                        "skipped", String.valueOf(result.skipped()));
                if (!result.unknownJobs().isEmpty()) {
                    plugin.getMessageManager().send(sender, "admin.import-unknown-jobs",
                            "jobs", String.join(", ", result.unknownJobs()));
                }
                if (dry) {
                    plugin.getMessageManager().send(sender, "admin.import-dry");
                }
                plugin.getLeaderboardCache().refresh();
            } catch (Exception e) {
                plugin.getMessageManager().send(sender, "admin.import-failed", "error", String.valueOf(e.getMessage()));
                plugin.getLogger().log(Level.WARNING, "Jobs Reborn import failed", e);
            }
        });
        return true;
    }

    /**
     * Whole values print without decimals and others with two, using Locale.ROOT so the decimal
     * separator is always a dot. Example: 3.0 gives "3", and 2.5 gives "2.50".
     */
    private static String formatNumber(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.ROOT, "%.2f", value);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Job ids are taken from the config's keys on every call, so a reload is reflected at
        // once.
        List<String> jobIds = new ArrayList<>(plugin.getConfigManager().getJobs().keySet());
        if (args.length == 1) {
            List<String> options = new ArrayList<>(SUBCOMMANDS);
            if (!sender.hasPermission("jobs.admin")) {
                options.remove("admin");
            }
            return filter(options, args[0]);
        }
        // This block returns in every case, so the code after it only runs with at least three
        // arguments and can read args[1] safely.
        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("perks")) {
                List<String> options = new ArrayList<>(jobIds);
                options.add("reset");
                return filter(options, args[1]);
            }
            // At this position only the canonical names are matched, so the alias "price" gets no
            // job suggestions here, although it does at the third position.
            if (List.of("join", "leave", "info", "prices", "prestige").contains(sub)) {
                return filter(jobIds, args[1]);
            }
            if (sub.equals("ping") && sender instanceof Player player) {
                return filter(plugin.getStructurePingManager().unlockedIds(player), args[1]);
            }
            if (sub.equals("top")) {
                List<String> boards = new ArrayList<>(jobIds);
                boards.add("total");
                return filter(boards, args[1]);
            }
            if (sub.equals("lang") || sub.equals("locale")) {
                return filter(new ArrayList<>(plugin.getMessageManager().getAvailableLocales()), args[1]);
            }
            if (sub.equals("stats") && sender.hasPermission("jobs.admin")) {
                return filter(onlineNames(), args[1]);
            }
            if (sub.equals("admin") && sender.hasPermission("jobs.admin")) {
                return filter(ADMIN_SUBCOMMANDS, args[1]);
            }
            return List.of();
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("perks") && args[1].equalsIgnoreCase("reset")) {
            return filter(jobIds, args[2]);
        }
        if (args.length == 3 && (args[0].equalsIgnoreCase("prices") || args[0].equalsIgnoreCase("price"))) {
            return filter(List.of("money", "xp"), args[2]);
        }
        if (args[0].equalsIgnoreCase("admin") && sender.hasPermission("jobs.admin")) {
            // For an import with four or more arguments, "--dry" is offered at whatever position
            // is being typed.
            if (args.length >= 4 && adminImportArgs(args)) {
                return filter(List.of("--dry"), args[args.length - 1]);
            }
            String adminSub = args[1].toLowerCase(Locale.ROOT);
            if (args.length == 3) {
                return switch (adminSub) {
                    // Player-name suggestions list online players only, even for set and inspect,
                    // which also accept offline names that must be typed in full.
                    case "set", "setxp", "setprestige", "resetquests", "resetperks" -> filter(onlineNames(), args[2]);
                    case "give" -> filter(List.of("xp", "money"), args[2]);
                    case "reload" -> filter(jobIds, args[2]);
                    case "boost" -> filter(List.of("1.5", "2.0", "3.0"), args[2]);
                    case "contest" -> filter(List.of("start", "stop", "status"), args[2]);
                    case "fund" -> filter(List.of("give"), args[2]);
                    case "import" -> filter(List.of("jobsreborn"), args[2]);
                    case "inspect" -> filter(onlineNames(), args[2]);
                    default -> List.of();
                };
            }
            if (args.length == 4) {
                return switch (adminSub) {
                    case "give", "fund" -> filter(onlineNames(), args[3]);
                    case "set", "setxp", "setprestige", "resetperks" -> filter(jobIds, args[3]);
                    case "boost" -> filter(List.of("15", "30", "60", "120"), args[3]);
                    case "contest" -> {
                        List<String> options = new ArrayList<>(jobIds);
                        options.add("all");
                        yield args[2].equalsIgnoreCase("start") ? filter(options, args[3]) : List.of();
                    }
                    default -> List.of();
                };
            }
            if (adminSub.equals("give") && args.length == 5) {
                return filter(jobIds, args[4]);
            }
            // From the fifth argument on, every position of a boost suggests job ids, matching the
            // open-ended job list adminBoost reads.
            if (adminSub.equals("boost")) {
                return filter(jobIds, args[args.length - 1]);
            }
            if (adminSub.equals("contest") && args.length == 5) {
                return filter(List.of("60", "1440", "10080"), args[4]);
            }
            return List.of();
        }
        return List.of();
    }

    /**
     * Only the admin subcommand is checked; callers make sure args[1] exists.
     */
    private boolean adminImportArgs(String[] args) {
        return args[1].equalsIgnoreCase("import");
    }

    private List<String> onlineNames() {
        return plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toList();
    }

    /**
     * Keeps the options that start with the typed text, ignoring case, in their original order; an
     * empty prefix keeps them all. The result comes from toList and cannot be modified.
     */
    private List<String> filter(List<String> options, String prefix) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        return options.stream().filter(o -> o.toLowerCase(Locale.ROOT).startsWith(lower)).toList();
    }
}
