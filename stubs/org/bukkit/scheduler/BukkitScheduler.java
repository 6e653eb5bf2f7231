package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Part of the stand-in Paper server (stubs/): runs tasks in server ticks on the main thread, and
 * asynchronous ones on other threads.
 */
public class BukkitScheduler {

    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    private final class Task implements BukkitTask {
        private final JavaPlugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;
        private volatile boolean cancelled;

        private Task(JavaPlugin plugin, Runnable runnable, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.due = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /**
     * A period of 0 runs the task once.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // Paper's scheduler turns a period of 0 into 1 and repeats the task every tick; here a
        // period of 0 runs it once.
        Task scheduled = new Task(plugin, task, delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        // The task is never added to tasks, so cancelTasks does not reach it, unlike Bukkit, which
        // also cancels a plugin's asynchronous tasks; its exceptions are not caught and logged as
        // Bukkit does.
        Task scheduled = new Task(plugin, task, 0, 0);
        async.execute(() -> {
            if (!scheduled.cancelled) {
                task.run();
            }
        });
        return scheduled;
    }

    /**
     * Runs the tasks due in the next tick, in the order they were scheduled.
     */
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.cancelled || task.due > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.due += task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Bukkit.getServer().log("[WARNING] A task of " + task.plugin.getPluginMeta().getName() + " failed: " + e);
            }
        }
    }

    public void cancelTasks(JavaPlugin plugin) {
        for (Task task : tasks) {
            if (task.plugin == plugin) {
                task.cancel();
            }
        }
    }
}
