/*
 * Keeps each online player's job data in memory and applies the job rules to it: joining, leaving
 * with a level penalty, prestige, and paying out money and XP for work actions. `loadPlayer` fills
 * the cache from the repository, and `unloadPlayer` or `saveAll` write it back. In `payout`,
 * world, permission, item, perk, boost and balance factors are combined and fed into the
 * configured formulas. The result is then limited by the daily and income caps and taxed before it
 * is deposited, and the added XP runs through `applyLevelUps`. Join, leave, payout and prestige
 * each fire a cancellable event before they change any state.
 */
package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.api.JobTitle;
import com.fenvania.api.JoinResult;
import com.fenvania.api.event.JobJoinEvent;
import com.fenvania.api.event.JobLeaveEvent;
import com.fenvania.api.event.JobLevelUpEvent;
import com.fenvania.api.event.JobPayoutEvent;
import com.fenvania.api.event.JobPrestigeEvent;
import com.fenvania.model.BoostItem;
import com.fenvania.model.JobDefinition;
import com.fenvania.model.JobProgress;
import com.fenvania.model.PerkDefinition;
import com.fenvania.model.PlayerJobData;
import com.fenvania.storage.PlayerJobRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class JobManager {

    /**
     * Matches limit permissions such as jobs.limit.5, where group 1 is the job count; `getMaxJobs`
     * lowercases the permission before matching.
     */
    private static final Pattern LIMIT_PERMISSION = Pattern.compile("^jobs\\.limit\\.(\\d+)$");

    private final FenvaNiaPlugin plugin;
    private final ConfigManager configManager;
    private final EconomyManager economyManager;
    private final PlayerJobRepository repository;
    private final CooldownManager cooldownManager;

    /**
     * In-memory player data keyed by UUID. It is filled by `loadPlayer` and by `getData` on a
     * miss, and written back by `unloadPlayer` and `saveAll`.
     */
    private final Map<UUID, PlayerJobData> cache = new ConcurrentHashMap<>();
    /**
     * Last known player name per UUID, handed to the repository on save. UUIDs cached only through
     * `getData` have no entry here, so `saveAll` passes null for them.
     */
    private final Map<UUID, String> names = new ConcurrentHashMap<>();

    public JobManager(FenvaNiaPlugin plugin, ConfigManager configManager, EconomyManager economyManager,
                      PlayerJobRepository repository, CooldownManager cooldownManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.economyManager = economyManager;
        this.repository = repository;
        this.cooldownManager = cooldownManager;
    }

    public void loadPlayer(UUID uuid, String name) {
        names.put(uuid, name);
        // Replaces any cached data for this UUID with the stored copy, dropping unsaved in-memory
        // changes.
        cache.put(uuid, repository.load(uuid));
    }

    public void unloadPlayer(UUID uuid) {
        // Removes both entries before saving, so later lookups for this UUID go through `getData`
        // and start a fresh empty record.
        PlayerJobData data = cache.remove(uuid);
        String name = names.remove(uuid);
        if (data != null) {
            repository.save(data, name);
        }
    }

    public void saveAll() {
        List<PlayerJobRepository.SaveEntry> entries = new ArrayList<>();
        for (Map.Entry<UUID, PlayerJobData> entry : cache.entrySet()) {
            entries.add(new PlayerJobRepository.SaveEntry(entry.getValue(), names.get(entry.getKey())));
        }
        repository.saveAll(entries);
    }

    public PlayerJobData getData(UUID uuid) {
        // Never returns null: an uncached UUID gets a new empty `PlayerJobData`, which stays
        // cached and is included in the next `saveAll`.
        return cache.computeIfAbsent(uuid, PlayerJobData::new);
    }

    public boolean isCached(UUID uuid) {
        return cache.containsKey(uuid);
    }

    public Map<UUID, PlayerJobData> getCache() {
        return cache;
    }

    public PlayerJobRepository getRepository() {
        return repository;
    }

    public int getMaxJobs(Player player) {
        // Takes the highest limit among granted jobs.limit.N permissions, never going below the
        // configured default. For example, default 2 with jobs.limit.3 and jobs.limit.5 yields 5;
        // permissions set to false are skipped.
        int max = configManager.getJobsLimitDefault();
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            if (!info.getValue()) {
                continue;
            }
            Matcher matcher = LIMIT_PERMISSION.matcher(info.getPermission().toLowerCase());
            if (matcher.matches()) {
                max = Math.max(max, Integer.parseInt(matcher.group(1)));
            }
        }
        return max;
    }

    public JoinResult join(Player player, String jobId) {
        // Checks run in a fixed order, so an unknown job, a duplicate and the limit are reported
        // before the cooldown. The event fires only after every check has passed.
        JobDefinition job = configManager.getJob(jobId);
        if (job == null) {
            return JoinResult.UNKNOWN_JOB;
        }
        PlayerJobData data = getData(player.getUniqueId());
        if (data.hasJob(job.getId())) {
            return JoinResult.ALREADY_JOINED;
        }
        if (data.getJobs().size() >= getMaxJobs(player)) {
            return JoinResult.LIMIT_REACHED;
        }
        long cooldownMillis = getEffectiveCooldownSeconds(player) * 1000L;
        // A last-change time of 0 means the player has never joined or left a job, so the cooldown
        // does not apply.
        if (data.getLastJobChangeMillis() > 0 && System.currentTimeMillis() - data.getLastJobChangeMillis() < cooldownMillis) {
            return JoinResult.COOLDOWN;
        }

        JobJoinEvent event = new JobJoinEvent(player, job);
        plugin.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return JoinResult.CANCELLED;
        }

        JobProgress archived = data.getArchivedProgress(job.getId());
        // Rejoining restores the archived level, XP and prestige as a new `JobProgress` object and
        // then clears the archive entry. A job with no archive starts at level 1 with 0 XP and
        // prestige 0.
        data.putProgress(job.getId(), archived != null
                ? new JobProgress(archived.getLevel(), archived.getXp(), archived.getPrestige())
                : new JobProgress(1, 0, 0));
        data.removeArchived(job.getId());
        // Starts the switch cooldown that the next join checks.
        data.setLastJobChangeMillis(System.currentTimeMillis());
        plugin.getPerkManager().refreshPermissions(player);
        return JoinResult.SUCCESS;
    }

    public long getRemainingCooldownSeconds(Player player) {
        PlayerJobData data = getData(player.getUniqueId());
        long cooldownMillis = getEffectiveCooldownSeconds(player) * 1000L;
        // If there has been no job change yet (time 0), the difference is larger than the cooldown
        // and the result clamps to 0. Integer division truncates, so 1999 ms remaining shows as 1
        // second.
        long remaining = cooldownMillis - (System.currentTimeMillis() - data.getLastJobChangeMillis());
        return Math.max(0, remaining / 1000L);
    }

    public long getEffectiveCooldownSeconds(Player player) {
        // Uses the shortest cooldown among the configured permissions the player holds. For
        // example, a default of 3600 with a held permission mapped to 600 gives 600; a permission
        // value above the default never lengthens it.
        long shortest = configManager.getJobSwitchCooldownDefaultSeconds();
        for (Map.Entry<String, Long> entry : configManager.getJobSwitchCooldownPermissions().entrySet()) {
            if (player.hasPermission(entry.getKey())) {
                shortest = Math.min(shortest, entry.getValue());
            }
        }
        return shortest;
    }

    /** Ergebnis eines Job-Verlassens. */
    public record LeaveResult(boolean left, int oldLevel, int newLevel) {}

    /**
     * Confirmation timestamps in milliseconds, keyed "uuid:action". An entry is removed only when
     * the same key is checked again.
     */
    private final Map<String, Long> pendingLeaves = new ConcurrentHashMap<>();

    public int levelAfterLeave(int oldLevel) {
        // The penalty is a percentage of the level, rounded down, and the result never drops below
        // 1. For example, level 25 at 10% loses floor(2.5) = 2 and becomes 23.
        int penalty = (int) Math.floor(oldLevel * configManager.getLeavePenaltyPercent() / 100.0);
        return Math.max(1, oldLevel - penalty);
    }

    /** true, wenn die gleiche Aktion innerhalb von 15 Sekunden zweimal ausgeführt wurde ("confirm"). */
    public boolean armed(Player player, String action) {
        // The first call stores the current time and returns false. A repeat within 15 000 ms
        // returns true and consumes the entry, while a later repeat re-arms and returns false
        // again.
        String key = player.getUniqueId() + ":" + action;
        Long armed = pendingLeaves.remove(key);
        if (armed != null && System.currentTimeMillis() - armed < 15_000) {
            return true;
        }
        pendingLeaves.put(key, System.currentTimeMillis());
        return false;
    }

    /** "leave-penalty.confirm": der erste Aufruf warnt, der zweite innerhalb von 15 Sekunden bestätigt. */
    public boolean confirmLeave(Player player, String jobId) {
        // With confirmation switched off, every leave goes through at once.
        if (!plugin.getConfig().getBoolean("leave-penalty.confirm", true)) {
            return true;
        }
        if (armed(player, "leave:" + jobId)) {
            return true;
        }
        // The warning shows the level before and after the penalty, using `levelAfterLeave` as
        // `leave` does, but only if the player has the job.
        JobProgress progress = getData(player.getUniqueId()).getProgress(jobId);
        if (progress != null) {
            plugin.getMessageManager().send(player, "job.leave-confirm",
                    "job", plugin.getMessageManager().jobName(player, configManager.getJob(jobId)),
                    "old", String.valueOf(progress.getLevel()),
                    "new", String.valueOf(levelAfterLeave(progress.getLevel())));
        }
        return false;
    }

    /** "welcome-hint": kurze Einstiegshilfe für Spieler ohne Jobs. */
    public void welcome(Player player) {
        if (!plugin.getConfig().getBoolean("welcome-hint", true)) {
            return;
        }
        PlayerJobData data = getData(player.getUniqueId());
        // The hint is meant only for players who have never had a job, so archived progress also
        // suppresses it.
        if (!data.getJobs().isEmpty() || !data.getArchived().isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (JobDefinition job : configManager.getJobList()) {
            names.add(plugin.getMessageManager().jobName(player, job));
        }
        plugin.getMessageManager().send(player, "job.welcome", "jobs", String.join(", ", names));
    }

    /** "perk-point-hint": erinnert Spieler, die Perk-Punkte verbrauchen können. */
    public void hintPerkPoints(Player player) {
        if (!configManager.features().perks().enabled()
                || !plugin.getConfig().getBoolean("perk-point-hint", true)) {
            return;
        }
        PlayerJobData data = getData(player.getUniqueId());
        int total = 0;
        // Sums available perk points over the joined jobs only; archived jobs are not counted.
        for (String jobId : data.getJobs().keySet()) {
            total += plugin.getPerkManager().availablePoints(data, jobId);
        }
        if (total > 0) {
            plugin.getMessageManager().send(player, "perk.points-hint", "points", String.valueOf(total));
        }
    }

    public LeaveResult leave(Player player, String jobId) {
        PlayerJobData data = getData(player.getUniqueId());
        JobProgress progress = data.getProgress(jobId);
        if (progress == null) {
            // When the player does not have the job, the result reports `left` as false with both
            // levels 0.
            return new LeaveResult(false, 0, 0);
        }
        JobDefinition job = configManager.getJob(jobId);
        // A job that is missing from the configuration can still be left, but no event is fired
        // for it.
        if (job != null) {
            JobLeaveEvent event = new JobLeaveEvent(player, job);
            plugin.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return new LeaveResult(false, progress.getLevel(), progress.getLevel());
            }
        }
        int oldLevel = progress.getLevel();
        int newLevel = levelAfterLeave(oldLevel);
        data.removeJob(jobId);
        if (configManager.isLeaveKeepArchive()) {
            // The archive keeps the penalised level and the prestige, but resets XP to 0; `join`
            // restores from this entry.
            data.putArchived(jobId, new JobProgress(newLevel, 0, progress.getPrestige()));
        }
        // Leaving also starts the job switch cooldown checked by `join`.
        data.setLastJobChangeMillis(System.currentTimeMillis());
        plugin.getPerkManager().refreshPermissions(player);
        return new LeaveResult(true, oldLevel, newLevel);
    }

    public double xpForLevel(int level) {
        // The configured curve formula receives the target level plus the base, exponent and max
        // level settings; it returns the XP needed to reach that level from the one below, as
        // `applyLevelUps` uses it.
        Map<String, Double> variables = new HashMap<>();
        variables.put("level", (double) level);
        variables.put("base", configManager.getXpBase());
        variables.put("exponent", configManager.getXpExponent());
        variables.put("maxlevel", (double) configManager.getMaxLevel());
        return configManager.getXpCurveFormula().evaluate(variables);
    }

    public double getMultiplier(Player player) {
        // The world factor defaults to 1.0. Only the highest permission factor counts, and it
        // starts at 1.0, so a factor below 1 has no effect. Example: world 1.5 with held
        // permission factors 2.0 and 1.2 gives 1.5 × 2.0 = 3.0.
        double worldMultiplier = configManager.getWorldMultipliers().getOrDefault(player.getWorld().getName(), 1.0);
        double permissionMultiplier = 1.0;
        for (Map.Entry<String, Double> entry : configManager.getPermissionMultipliers().entrySet()) {
            if (player.hasPermission(entry.getKey())) {
                permissionMultiplier = Math.max(permissionMultiplier, entry.getValue());
            }
        }
        return worldMultiplier * permissionMultiplier;
    }

    /** {money, xp} Multiplikatoren durch Items in den Händen / Rüstung. */
    public double[] getItemMultipliers(Player player, String jobId) {
        double money = 1.0;
        double xp = 1.0;
        List<BoostItem> boosts = configManager.getBoostItems();
        if (boosts.isEmpty()) {
            return new double[]{money, xp};
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        ItemStack offhand = player.getInventory().getItemInOffHand();
        ItemStack[] armor = player.getInventory().getArmorContents();
        for (BoostItem boost : boosts) {
            if (!boost.appliesTo(jobId)) {
                continue;
            }
            // The `switch` on the slot decides where the boost item must be equipped. Every
            // matching boost that applies to this job multiplies in, so boosts of 1.2 and 1.5
            // stack to 1.8.
            boolean equipped = switch (boost.getSlot()) {
                case HAND -> boost.matches(hand);
                case OFFHAND -> boost.matches(offhand);
                case ARMOR -> matchesAny(boost, armor);
                case ANY -> boost.matches(hand) || boost.matches(offhand) || matchesAny(boost, armor);
            };
            if (equipped) {
                money *= boost.getMoneyMultiplier();
                xp *= boost.getXpMultiplier();
            }
        }
        return new double[]{money, xp};
    }

    private boolean matchesAny(BoostItem boost, ItemStack[] items) {
        for (ItemStack item : items) {
            if (boost.matches(item)) {
                return true;
            }
        }
        return false;
    }

    /** Grund, warum eine Arbeitsaktion *gar nicht erst ausgeführt* werden darf (Anti-Exploit). */
    public enum Blocked { NONE, CREATIVE, WORLD, REGION, AFK, COOLDOWN }

    /** Ergebnis einer Auszahlung. */
    public record PayoutResult(boolean paid, double money, double xp, boolean leveledUp, int newLevel, boolean limitReached) {
        public static PayoutResult none() {
            return new PayoutResult(false, 0, 0, false, 0, false);
        }
    }

    /**
     * Prüfungen, bei denen eine Aktion *gar nicht erst stattfinden sollte* – Kreativmodus,
     * deaktivierte Welt, fremde WorldGuard-Region, AFK.
     */
    public Blocked checkBlocked(Player player, Location location) {
        // Checks run in order and the first match is returned, so a creative player in a disabled
        // world reports `CREATIVE`.
        if (configManager.isDenyCreative() && (player.getGameMode() == GameMode.CREATIVE
                || player.getGameMode() == GameMode.SPECTATOR)) {
            return Blocked.CREATIVE;
        }
        if (configManager.getDisabledWorlds().contains(player.getWorld().getName())) {
            return Blocked.WORLD;
        }
        // Without an action location, the region check uses the player's own position.
        Location where = location != null ? location : player.getLocation();
        if (!plugin.getWorldGuardHook().allowsPayout(player, where)) {
            return Blocked.REGION;
        }
        if (plugin.getAfkTracker().isAfk(player.getUniqueId())) {
            return Blocked.AFK;
        }
        return Blocked.NONE;
    }

    public PayoutResult payout(Player player, String jobId, ActionType type, String key,
                               ActionReward reward, Location location, double extraFactor) {
        PlayerJobData data = getData(player.getUniqueId());
        JobProgress progress = data.getProgress(jobId);
        JobDefinition job = configManager.getJob(jobId);
        if (progress == null || reward == null || job == null) {
            return PayoutResult.none();
        }

        // The per-location cooldown applies only when a location is given; a second payout at the
        // same spot inside the window yields `none`.
        if (location != null && !cooldownManager.tryPay(location, configManager.getAntiExploitCooldownSeconds())) {
            return PayoutResult.none();
        }

        // Each prestige tier adds a percentage. For example, prestige 2 at 10% gives 1.2.
        double prestigeBonus = 1.0 + progress.getPrestige() * configManager.getPrestigeBonusPercent() / 100.0;
        // Abnehmender Ertrag und Preisfaktor der Aktion.
        double balance = plugin.getBalanceManager().diminishingFactor(player.getUniqueId(), jobId)
                * plugin.getBalanceManager().priceFactor(type, key)
                * extraFactor;
        // Only this combined multiplier goes into the formulas as "multiplier". Item, perk, boost
        // and payout multipliers are applied to the formula results afterwards, and the job payout
        // multiplier affects money only.
        double multiplier = getMultiplier(player) * prestigeBonus * balance;
        double[] itemMultipliers = getItemMultipliers(player, jobId);

        // Perk-Boni als weitere Faktoren.
        double perkMoney = 1.0 + plugin.getPerkManager().bonus(data, jobId, PerkDefinition.Type.MONEY_BONUS);
        double perkXp = 1.0 + plugin.getPerkManager().bonus(data, jobId, PerkDefinition.Type.XP_BONUS);

        Map<String, Double> variables = new HashMap<>();
        variables.put("money", reward.money());
        variables.put("xp", reward.xp());
        variables.put("multiplier", multiplier);
        variables.put("level", (double) progress.getLevel());
        variables.put("prestige", (double) progress.getPrestige());

        double money = configManager.getMoneyFormula().evaluate(variables) * itemMultipliers[0]
                * perkMoney * plugin.getBoostManager().moneyMultiplier(jobId)
                * configManager.getPayoutMultiplier() * job.getPayoutMultiplier();
        double xp = configManager.getXpGainFormula().evaluate(variables) * itemMultipliers[1]
                * perkXp * plugin.getBoostManager().xpMultiplier(jobId);
        // Negative formula results are clamped to 0 before listeners see them.
        money = Math.max(0, money);
        xp = Math.max(0, xp);

        JobPayoutEvent payoutEvent = new JobPayoutEvent(player, job, type, key, money, xp);
        plugin.getServer().getPluginManager().callEvent(payoutEvent);
        if (payoutEvent.isCancelled()) {
            return PayoutResult.none();
        }
        // Listeners may change the amounts; the changed values are what the caps and tax work on.
        money = payoutEvent.getMoney();
        xp = payoutEvent.getXp();

        boolean limitReached = false;
        // The daily cap is applied first, then the income window cap, and either one sets
        // `limitReached`. When the daily limit is disabled, the cap is `Double.MAX_VALUE`, so the
        // check never triggers.
        double cap = remainingDailyCap(player, data, jobId);
        if (money > cap) {
            money = cap;
            limitReached = true;
        }

        if (configManager.isIncomeLimitEnabled()) {
            // `remainingIncome` may reset an expired window here, before the already limited
            // amount is added to it.
            double allowed = remainingIncome(data);
            if (money > allowed) {
                money = allowed;
                limitReached = true;
            }
            data.addIncomeInWindow(money);
        }

        long today = LocalDate.now().toEpochDay();
        // Daily earnings are recorded before tax, so the daily cap counts gross money.
        data.getStats(jobId).addDailyEarned(today, money);

        // Job-Steuer abziehen; paid ist der Betrag, den der Spieler erhält.
        double paid = plugin.getFundManager().applyTax(money);

        if (paid > 0) {
            economyManager.deposit(player, paid, job.getEconomyBackend());
        }
        // XP is added in full even when the money was capped; the caps limit money only.
        progress.setXp(progress.getXp() + xp);
        // Statistics, balance and contest tracking receive the amount after tax.
        data.getStats(jobId).record(type.name() + ":" + key, paid, xp);
        plugin.getBalanceManager().recordPlayerAction(player.getUniqueId(), jobId);
        plugin.getContestManager().record(player, jobId, paid, xp);

        // Levelling runs after the XP is added, and the returned level reflects any level-ups from
        // this payout.
        boolean leveledUp = applyLevelUps(player, job, progress);

        // Ein Anteil der Job-XP fließt an den zugeordneten McMMO-Skill.
        if (xp > 0) {
            plugin.getMcMMOBridge().addXp(player, job.getMcmmoSkill(), xp * job.getMcmmoXpFactor());
        }

        return new PayoutResult(true, paid, xp, leveledUp, progress.getLevel(), limitReached);
    }

    /** Vergibt XP direkt und wendet dabei Level-Ups an. */
    public void giveXp(Player player, String jobId, double xp) {
        JobDefinition job = configManager.getJob(jobId);
        JobProgress progress = getData(player.getUniqueId()).getProgress(jobId);
        // Unknown jobs, jobs the player does not have, and zero or negative XP are ignored.
        if (job == null || progress == null || xp <= 0) {
            return;
        }
        progress.setXp(progress.getXp() + xp);
        if (applyLevelUps(player, job, progress)) {
            plugin.getPayoutNotifier().levelUp(player, job, progress.getLevel());
        }
    }

    /** Wendet Level-Ups an, feuert Events, Rewards, Discord-Webhook. */
    private boolean applyLevelUps(Player player, JobDefinition job, JobProgress progress) {
        boolean leveledUp = false;
        int maxLevel = configManager.getMaxLevel();
        // Can climb several levels in one call, spending the XP each level costs. Example: level 4
        // with 250 XP, costing 100 for level 5 and 120 for level 6, ends at level 6 with 30 XP. At
        // the max level the leftover XP stays stored.
        while (progress.getLevel() < maxLevel && progress.getXp() >= xpForLevel(progress.getLevel() + 1)) {
            progress.setXp(progress.getXp() - xpForLevel(progress.getLevel() + 1));
            progress.setLevel(progress.getLevel() + 1);
            leveledUp = true;
            applyLevelReward(player, job.getId(), progress.getLevel());
            plugin.getServer().getPluginManager().callEvent(new JobLevelUpEvent(player, job, progress.getLevel()));
            plugin.getDiscordWebhook().level(player.getName(),
                    plugin.getMessageManager().jobName(null, job), progress.getLevel());
        }
        // The perk point hint is sent once per call, not once per level gained.
        if (leveledUp) {
            hintPerkPoints(player);
        }
        return leveledUp;
    }

    /** Wie viel Geld heute in diesem Job noch erarbeitet werden darf. */
    public double remainingDailyCap(Player player, PlayerJobData data, String jobId) {
        FeatureSettings.DailyLimit limit = configManager.features().dailyLimit();
        // When the limit is disabled, `Double.MAX_VALUE` means there is no cap.
        if (!limit.enabled()) {
            return Double.MAX_VALUE;
        }
        // A per-job cap overrides the default, and the highest held permission factor (at least
        // 1.0) scales it. Example: cap 1000 × 1.5 = 1500 with 1200 earned today leaves 300; the
        // result never goes below 0.
        double cap = limit.jobCaps().getOrDefault(jobId, limit.defaultCap());
        double factor = 1.0;
        for (Map.Entry<String, Double> entry : limit.permissionFactors().entrySet()) {
            if (player.hasPermission(entry.getKey())) {
                factor = Math.max(factor, entry.getValue());
            }
        }
        cap *= factor;
        return Math.max(0, cap - data.getStats(jobId).getDailyEarned(LocalDate.now().toEpochDay()));
    }

    /** Verbleibender Einkommensspielraum im laufenden Intervall (globales Einkommenslimit). */
    public double remainingIncome(PlayerJobData data) {
        long intervalMillis = TimeUnit.SECONDS.toMillis(configManager.getIncomeLimitIntervalSeconds());
        long now = System.currentTimeMillis();
        // Starts a fresh window when none exists (start 0) or the interval has elapsed, so calling
        // this method can change the data. Example: max 5000 with 4200 already earned leaves 800.
        if (data.getIncomeWindowStartMillis() == 0L
                || now - data.getIncomeWindowStartMillis() >= intervalMillis) {
            data.setIncomeWindowStartMillis(now);
            data.setIncomeInWindow(0.0);
        }
        return Math.max(0, configManager.getIncomeLimitMax() - data.getIncomeInWindow());
    }

    public long getIncomeWindowResetSeconds(PlayerJobData data) {
        long intervalMillis = TimeUnit.SECONDS.toMillis(configManager.getIncomeLimitIntervalSeconds());
        long elapsed = System.currentTimeMillis() - data.getIncomeWindowStartMillis();
        // Truncates to whole seconds and returns 0 once the interval has passed or no window has
        // started.
        return Math.max(0, (intervalMillis - elapsed) / 1000L);
    }

    private void applyLevelReward(Player player, String jobId, int level) {
        // Rewards are looked up by the exact level reached, so only configured levels pay
        // anything.
        ConfigManager.LevelReward reward = configManager.getLevelRewards(jobId).get(level);
        if (reward == null) {
            return;
        }
        if (reward.money() > 0) {
            economyManager.deposit(player, reward.money());
        }
        List<String> commands = reward.commands();
        if (commands != null && !commands.isEmpty()) {
            // The name is read now, and the console commands run later on the global scheduler
            // with %player% replaced.
            String name = player.getName();
            plugin.getScheduler().runGlobal(() -> {
                for (String command : commands) {
                    plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command.replace("%player%", name));
                }
            });
        }
    }

    public JobTitle getPrimaryTitle(Player player) {
        JobDefinition job = getPrimaryJob(player);
        // Returns null when the player has no primary job.
        return job == null ? null : job.getTitleFor(getData(player.getUniqueId()).getProgress(job.getId()).getLevel());
    }

    public JobDefinition getPrimaryJob(Player player) {
        PlayerJobData data = getData(player.getUniqueId());
        JobDefinition best = null;
        long bestScore = -1;
        for (Map.Entry<String, JobProgress> entry : data.getJobs().entrySet()) {
            JobDefinition job = configManager.getJob(entry.getKey());
            if (job == null) {
                continue;
            }
            // Prestige outweighs level: prestige 1 at level 5 scores 100005 and beats prestige 0
            // at level 80. Ties keep the job seen first, and jobs missing from the configuration
            // are skipped.
            long score = entry.getValue().getPrestige() * 100000L + entry.getValue().getLevel();
            if (score > bestScore) {
                bestScore = score;
                best = job;
            }
        }
        return best;
    }

    public enum PrestigeResult { SUCCESS, NOT_JOINED, LEVEL_TOO_LOW, MAXED, DISABLED, CANCELLED }

    public PrestigeResult prestige(Player player, String jobId) {
        PlayerJobData data = getData(player.getUniqueId());
        JobProgress progress = data.getProgress(jobId);
        // The order of checks decides which reason is reported, for example `NOT_JOINED` before
        // `DISABLED`.
        if (progress == null) {
            return PrestigeResult.NOT_JOINED;
        }
        if (!configManager.isPrestigeEnabled()) {
            return PrestigeResult.DISABLED;
        }
        if (progress.getPrestige() >= configManager.getPrestigeMaxTier()) {
            return PrestigeResult.MAXED;
        }
        if (progress.getLevel() < configManager.getPrestigeFromLevel()) {
            return PrestigeResult.LEVEL_TOO_LOW;
        }
        JobDefinition prestigeJob = configManager.getJob(jobId);
        if (prestigeJob != null) {
            JobPrestigeEvent event = new JobPrestigeEvent(player, prestigeJob, progress.getPrestige() + 1);
            plugin.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return PrestigeResult.CANCELLED;
            }
        }
        // Prestige resets the level to 1 and XP to 0 and raises the tier by one, which raises the
        // payout bonus in `payout`.
        progress.setLevel(1);
        progress.setXp(0);
        progress.setPrestige(progress.getPrestige() + 1);
        if (prestigeJob != null) {
            plugin.getDiscordWebhook().prestige(player.getName(),
                    plugin.getMessageManager().jobName(null, prestigeJob), progress.getPrestige());
        }
        return PrestigeResult.SUCCESS;
    }
}
