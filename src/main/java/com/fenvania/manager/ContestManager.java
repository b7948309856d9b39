package com.fenvania.manager;

import com.fenvania.FenvaNiaPlugin;
import com.fenvania.model.JobDefinition;
import com.fenvania.util.MessageManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * A timed contest for one job or all jobs: paid actions score points by the configured metric,
 * and at the end the winners are announced and paid the configured place rewards.
 */
public class ContestManager {

    /** Points of one player in the running contest. */
    public record Score(UUID uuid, String name, double points) {
    }

    private final FenvaNiaPlugin plugin;
    private final Map<UUID, Score> scores = new ConcurrentHashMap<>();
    private volatile boolean running;
    private volatile String jobId;
    private volatile long endMillis;
    private volatile FeatureSettings.ContestMetric metric;
    private boolean timerStarted;

    public ContestManager(FenvaNiaPlugin plugin) {
        this.plugin = plugin;
    }

    /** A null job id covers all jobs. Returns false while a contest is running. */
    public synchronized boolean start(String jobId, long minutes) {
        if (running) {
            return false;
        }
        scores.clear();
        this.jobId = jobId;
        this.metric = plugin.getConfigManager().features().contest().metric();
        this.endMillis = System.currentTimeMillis() + minutes * 60_000L;
        running = true;
        if (!timerStarted) {
            // One check per second for the whole run of the plug-in; it ends a contest whose time is up.
            timerStarted = true;
            plugin.getScheduler().runGlobalTimer(() -> {
                if (running && getRemainingSeconds() <= 0) {
                    end();
                }
            }, 20L, 20L);
        }
        broadcast(sender -> plugin.getMessageManager().send(sender, "contest.started",
                "job", jobLabel(sender), "time", MessageManager.formatDuration(minutes * 60)));
        return true;
    }

    /** Ends the contest, announces the top three and pays the place rewards. */
    public synchronized void end() {
        if (!running) {
            return;
        }
        running = false;
        List<Score> ranking = ranking();
        List<Double> rewards = plugin.getConfigManager().features().contest().rewards();
        JobDefinition job = plugin.getConfigManager().getJob(jobId);
        String backend = job != null ? job.getEconomyBackend() : null;
        for (int i = 0; i < Math.min(rewards.size(), ranking.size()); i++) {
            plugin.getEconomyManager().deposit(plugin.getServer().getOfflinePlayer(ranking.get(i).uuid()),
                    rewards.get(i), backend);
        }
        broadcast(sender -> {
            MessageManager messages = plugin.getMessageManager();
            messages.send(sender, ranking.isEmpty() ? "contest.ended-empty" : "contest.ended", "job", jobLabel(sender));
            for (int i = 0; i < Math.min(3, ranking.size()); i++) {
                messages.send(sender, "contest.winner", "place", String.valueOf(i + 1),
                        "player", ranking.get(i).name(), "points", format(ranking.get(i).points(), backend),
                        "reward", i < rewards.size() ? plugin.getEconomyManager().format(rewards.get(i), backend) : "-");
            }
        });
    }

    /** Scores a payout; called by JobManager for every paid action. */
    public void record(Player player, String jobId, double money, double xp) {
        String contestJob = this.jobId;
        if (!running || getRemainingSeconds() <= 0 || (contestJob != null && !contestJob.equals(jobId))) {
            return;
        }
        double points = switch (metric) {
            case MONEY -> money;
            case XP -> xp;
            case ACTIONS -> 1;
        };
        scores.merge(player.getUniqueId(), new Score(player.getUniqueId(), player.getName(), points),
                (old, add) -> new Score(old.uuid(), add.name(), old.points() + add.points()));
    }

    public boolean isRunning() {
        return running;
    }

    /** Null when the contest covers all jobs. */
    public String getJobId() {
        return jobId;
    }

    public long getRemainingSeconds() {
        return running ? Math.max(0L, (endMillis - System.currentTimeMillis() + 999L) / 1000L) : 0L;
    }

    public FeatureSettings.ContestMetric getMetric() {
        return metric != null ? metric : plugin.getConfigManager().features().contest().metric();
    }

    /** Highest points first. */
    public List<Score> ranking() {
        List<Score> list = new ArrayList<>(scores.values());
        list.sort(Comparator.comparingDouble(Score::points).reversed());
        return list;
    }

    private String format(double points, String backend) {
        return metric == FeatureSettings.ContestMetric.MONEY
                ? plugin.getEconomyManager().format(points, backend) : String.valueOf(Math.round(points));
    }

    private String jobLabel(CommandSender sender) {
        JobDefinition job = plugin.getConfigManager().getJob(jobId);
        return job != null ? plugin.getMessageManager().jobName(sender, job) : "*";
    }

    /** Sends to every online player on their own thread and to the console. */
    private void broadcast(Consumer<CommandSender> message) {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            plugin.getScheduler().runEntity(player, () -> message.accept(player));
        }
        message.accept(plugin.getServer().getConsoleSender());
    }
}
