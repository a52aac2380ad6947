// Stand-in for Bukkit's scheduler: main-thread tasks by tick, async tasks on real threads.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private record Task(Plugin plugin, Runnable run, long due) {}

    private final Thread primary = Thread.currentThread();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Thread> async = new ArrayList<>();
    private long tick;

    public boolean isPrimaryThread() { return Thread.currentThread() == primary; }

    public void runTask(Plugin plugin, Runnable task) { runTaskLater(plugin, task, 1); }

    public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        tasks.add(new Task(plugin, task, tick + Math.max(1, delay)));
    }

    public synchronized void runTaskAsynchronously(Plugin plugin, Runnable task) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Thread thread = new Thread(task, plugin.getName() + " async");
        async.add(thread);
        thread.start();
    }

    /** One server tick: runs every task whose time has come; a disabled plug-in's tasks are dropped. */
    public void tick() {
        List<Task> now = new ArrayList<>();
        synchronized (this) {
            tick++;
            for (Iterator<Task> i = tasks.iterator(); i.hasNext();) {
                Task task = i.next();
                if (task.due <= tick) { now.add(task); i.remove(); }
            }
        }
        for (Task task : now) if (task.plugin.isEnabled()) task.run.run();
    }

    /** Waits for the async tasks, then ticks until nothing is due on the next tick. */
    public void settle() throws InterruptedException {
        while (true) {
            List<Thread> running;
            synchronized (this) { running = List.copyOf(async); async.clear(); }
            for (Thread thread : running) thread.join(30_000);
            synchronized (this) {
                if (async.isEmpty() && tasks.stream().noneMatch(task -> task.due <= tick + 1)) return;
            }
            tick();
        }
    }
}
