// Stand-in for the server's task scheduler (org.bukkit.scheduler.BukkitScheduler), for the console server only.
package console;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Sync tasks run on the main thread when it calls tick() (20 times a second); async tasks run on a thread pool. */
final class ConsoleScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger asyncRunning = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Async task");
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;

    /** A scheduled task; period 0 runs once. */
    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Consumer<BukkitTask> body;
        final boolean sync;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(Plugin owner, Consumer<BukkitTask> body, boolean sync, long delay, long period) {
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = Math.max(0, period);
            this.nextRun = currentTick + Math.max(1, delay);
        }

        void run() {
            if (cancelled) return;
            try {
                body.accept(this);
            } catch (Throwable e) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", e);
            }
        }

        @Override
        public int getTaskId() { return id; }

        @Override
        public Plugin getOwner() { return owner; }

        @Override
        public boolean isSync() { return sync; }

        @Override
        public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() { cancelTask(id); }
    }

    private Task schedule(Plugin plugin, Consumer<BukkitTask> body, boolean sync, long delay, long period) {
        // Bukkit throws IllegalPluginAccessException with this message; this stub throws
        // IllegalStateException instead.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(plugin, body, sync, delay, period);
        if (!sync && delay <= 0) {
            startAsync(task);
            if (period <= 0) return task;
            task.nextRun = currentTick + period;
        }
        synchronized (tasks) {
            tasks.add(task);
        }
        return task;
    }

    private void startAsync(Task task) {
        asyncRunning.incrementAndGet();
        pool.execute(() -> {
            try {
                task.run();
            } finally {
                asyncRunning.decrementAndGet();
            }
        });
    }

    /** Advances one tick and runs the tasks that are due; called on the main thread. */
    void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled) {
                    tasks.remove(task);
                } else if (task.nextRun <= currentTick) {
                    due.add(task);
                    if (task.period > 0) task.nextRun = currentTick + task.period;
                    else tasks.remove(task);
                }
            }
        }
        for (Task task : due) {
            if (task.sync) task.run();
            else startAsync(task);
        }
    }

    /** True while async work runs or a one-shot task is due within the given number of ticks. */
    boolean busy(long withinTicks) {
        if (asyncRunning.get() > 0) return true;
        synchronized (tasks) {
            return tasks.stream().anyMatch(t -> !t.cancelled && t.period == 0 && t.nextRun <= currentTick + withinTicks);
        }
    }

    void shutdown() {
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, t -> task.run(), true, 0, 0); }

    @Override
    public void runTask(Plugin plugin, Consumer<? super BukkitTask> task) { schedule(plugin, task::accept, true, 0, 0); }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, t -> task.run(), false, 0, 0); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, t -> task.run(), true, delay, 0); }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, t -> task.run(), false, Math.max(1, delay), 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period becomes 1 here, so the task repeats every tick, while Bukkit runs a
        // timer with a negative period only once; the other timer methods below do the same.
        return schedule(plugin, t -> task.run(), true, delay, Math.max(1, period));
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task::accept, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, t -> task.run(), false, delay, Math.max(1, period));
    }

    @Override
    public void cancelTask(int taskId) {
        synchronized (tasks) {
            tasks.removeIf(t -> {
                if (t.id == taskId) t.cancelled = true;
                return t.cancelled;
            });
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            tasks.removeIf(t -> {
                if (t.owner == plugin) t.cancelled = true;
                return t.cancelled;
            });
        }
    }

    @Override
    public boolean isQueued(int taskId) {
        synchronized (tasks) {
            return tasks.stream().anyMatch(t -> t.id == taskId && !t.cancelled);
        }
    }
}
