/*
 * Builds every manager, hook and listener when the server enables the plug-in, wires the /jobs
 * command, and starts a repeating task that rebuilds the leaderboard cache and the toplist signs.
 * Other classes reach the shared instances through the getters. Order matters: config.yml is
 * written, migrated and read before anything else. The job manager gets the config, economy and
 * repository managers and a fresh cooldown manager directly. On disable, scheduled tasks stop, the
 * fund manager shuts down, all players are saved and the repository is closed, in that order.
 */
package com.fenvania;

import com.fenvania.command.FenvaNiaCommand;
import com.fenvania.gui.GuiListener;
import com.fenvania.hook.DiscordWebhook;
import com.fenvania.hook.McMMOBridge;
import com.fenvania.hook.UpdateChecker;
import com.fenvania.hook.WorldGuardHook;
import com.fenvania.listener.JobBlockBreakListener;
import com.fenvania.listener.JobBlockPlaceListener;
import com.fenvania.listener.JobEnchantListener;
import com.fenvania.listener.JobEntityDeathListener;
import com.fenvania.listener.JobFurnaceListener;
import com.fenvania.listener.PerkAbilityListener;
import com.fenvania.listener.PlayerSessionListener;
import com.fenvania.listener.TravelListener;
import com.fenvania.manager.ActionProcessor;
import com.fenvania.manager.AfkTracker;
import com.fenvania.manager.BalanceManager;
import com.fenvania.manager.BoostManager;
import com.fenvania.manager.ConfigManager;
import com.fenvania.manager.ContestManager;
import com.fenvania.manager.CooldownManager;
import com.fenvania.manager.EconomyManager;
import com.fenvania.manager.FundManager;
import com.fenvania.manager.JobManager;
import com.fenvania.manager.LeaderboardCache;
import com.fenvania.manager.PayoutNotifier;
import com.fenvania.manager.PerkManager;
import com.fenvania.manager.PlacedBlockTracker;
import com.fenvania.manager.QuestManager;
import com.fenvania.manager.SignManager;
import com.fenvania.manager.StructurePingManager;
import com.fenvania.scheduler.Scheduler;
import com.fenvania.storage.PlayerJobRepository;
import com.fenvania.util.ConfigMigrator;
import com.fenvania.util.MessageManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class: creates the managers, listeners, hooks and the command, and saves all players on disable.
 */
public class FenvaNiaPlugin extends JavaPlugin {

    /** Ticks between leaderboard and toplist sign refreshes. */
    private static final long LEADERBOARD_PERIOD = 20L * 60 * 5;

    /**
     * Each field is assigned only in onEnable and stays null until that method reaches its line,
     * which onDisable's guard depends on.
     */
    private Scheduler scheduler;
    private ConfigManager configManager;
    private MessageManager messageManager;
    private PlayerJobRepository repository;
    private EconomyManager economyManager;
    private JobManager jobManager;
    private PerkManager perkManager;
    private ActionProcessor actionProcessor;
    private QuestManager questManager;
    private ContestManager contestManager;
    private FundManager fundManager;
    private BoostManager boostManager;
    private BalanceManager balanceManager;
    private AfkTracker afkTracker;
    private WorldGuardHook worldGuardHook;
    private UpdateChecker updateChecker;
    private TravelListener travelListener;
    private StructurePingManager structurePingManager;
    private SignManager signManager;
    private PlacedBlockTracker placedBlockTracker;
    private PayoutNotifier payoutNotifier;
    private McMMOBridge mcMMOBridge;
    private DiscordWebhook discordWebhook;
    private LeaderboardCache leaderboardCache;

    @Override
    public void onEnable() {
        // Created before config.yml is touched; it is needed again for the leaderboard timer and
        // for onDisable's cancelAll.
        scheduler = new Scheduler(this);
        // saveDefaultConfig writes the bundled config.yml only when none exists on disk, so on a
        // first start the migrator and ConfigManager.reload below find a file.
        saveDefaultConfig();
        // Runs before ConfigManager reads anything, so reload sees the file as the migrator left
        // it.
        ConfigMigrator.run(this);
        configManager = new ConfigManager(this);
        configManager.reload();
        messageManager = new MessageManager(this);
        messageManager.load();
        repository = new PlayerJobRepository(this);
        economyManager = new EconomyManager(this);
        // The only manager here given its collaborators as arguments, so the config, economy and
        // repository managers must already exist; the cooldown manager is created inline and has
        // no field or getter.
        jobManager = new JobManager(this, configManager, economyManager, repository, new CooldownManager(this));
        perkManager = new PerkManager(this);
        actionProcessor = new ActionProcessor(this);
        questManager = new QuestManager(this);
        contestManager = new ContestManager(this);
        fundManager = new FundManager(this);
        boostManager = new BoostManager(this);
        balanceManager = new BalanceManager(this);
        afkTracker = new AfkTracker(this);
        worldGuardHook = new WorldGuardHook(this);
        updateChecker = UpdateChecker.create(this);
        // Kept in a field so the instance registered as a listener below is the same one
        // getTravelListener returns.
        travelListener = new TravelListener(this);
        structurePingManager = new StructurePingManager(this);
        signManager = new SignManager(this);
        placedBlockTracker = new PlacedBlockTracker(this);
        payoutNotifier = new PayoutNotifier(this);
        mcMMOBridge = new McMMOBridge(this);
        discordWebhook = new DiscordWebhook(this);
        leaderboardCache = new LeaderboardCache(this);

        // Each listener is registered once against this plug-in; apart from travelListener, these
        // instances are built inline and kept nowhere else.
        for (Listener listener : new Listener[]{
                new JobBlockBreakListener(this), new JobBlockPlaceListener(this), new JobEntityDeathListener(this),
                new JobEnchantListener(this), new JobFurnaceListener(this), new PerkAbilityListener(this),
                new PlayerSessionListener(this), new GuiListener(this), travelListener}) {
            getServer().getPluginManager().registerEvents(listener, this);
        }
        FenvaNiaCommand command = new FenvaNiaCommand(this);
        // One object serves as both executor and tab completer for the command declared as "jobs".
        PluginCommand jobs = getCommand("jobs");
        jobs.setExecutor(command);
        jobs.setTabCompleter(command);

        // Signs are loaded before the timer starts and the timer's first run comes one tick later,
        // so the first toplist refresh works on loaded signs.
        signManager.load();
        // The global timer only hands work to an async task, every 6000 ticks (20 × 60 × 5, five
        // minutes at 20 ticks per second). Inside that one task the cache refresh and the toplist
        // refresh run one after the other.
        scheduler.runGlobalTimer(() -> scheduler.runAsync(() -> {
            leaderboardCache.refresh();
            signManager.refreshToplists();
        }), 1L, LEADERBOARD_PERIOD);
    }

    @Override
    public void onDisable() {
        // jobManager is set partway through onEnable, so if enabling stopped before that line,
        // there is nothing to save and shutdown is skipped.
        if (jobManager == null) return;
        // Tasks are cancelled first, so no scheduled work runs while players are being saved.
        scheduler.cancelAll();
        fundManager.shutdown();
        // Saved before the repository is closed, since the job manager was built with that
        // repository.
        jobManager.saveAll();
        repository.close();
    }

    /** Re-reads config.yml, the job, quest and perk files, the messages and the signs. */
    public void reloadEverything() {
        // Only these three reload; managers and listeners are not rebuilt, so references handed
        // out by the getters stay valid and the leaderboard timer keeps running.
        configManager.reload();
        messageManager.load();
        signManager.load();
    }

    /**
     * Plain accessors for the instances built in onEnable; each returns null before onEnable has
     * set it.
     */
    public Scheduler getScheduler() { return scheduler; }
    public ConfigManager getConfigManager() { return configManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public PlayerJobRepository getRepository() { return repository; }
    public EconomyManager getEconomyManager() { return economyManager; }
    public JobManager getJobManager() { return jobManager; }
    public PerkManager getPerkManager() { return perkManager; }
    public ActionProcessor getActionProcessor() { return actionProcessor; }
    public QuestManager getQuestManager() { return questManager; }
    public ContestManager getContestManager() { return contestManager; }
    public FundManager getFundManager() { return fundManager; }
    public BoostManager getBoostManager() { return boostManager; }
    public BalanceManager getBalanceManager() { return balanceManager; }
    public AfkTracker getAfkTracker() { return afkTracker; }
    public WorldGuardHook getWorldGuardHook() { return worldGuardHook; }
    /** Null when the update check is off. */
    public UpdateChecker getUpdateChecker() { return updateChecker; }
    public TravelListener getTravelListener() { return travelListener; }
    public StructurePingManager getStructurePingManager() { return structurePingManager; }
    public SignManager getSignManager() { return signManager; }
    public PlacedBlockTracker getPlacedBlockTracker() { return placedBlockTracker; }
    public PayoutNotifier getPayoutNotifier() { return payoutNotifier; }
    public McMMOBridge getMcMMOBridge() { return mcMMOBridge; }
    public DiscordWebhook getDiscordWebhook() { return discordWebhook; }
    public LeaderboardCache getLeaderboardCache() { return leaderboardCache; }
}
