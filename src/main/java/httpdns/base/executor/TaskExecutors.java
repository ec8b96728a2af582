/*
 * Provides two shared executors for the DNS code. mainExecutor runs every task on one handler
 * thread, so its tasks run one at a time in posting order, and it supports delayed and cancellable
 * tasks. workerExecutor hands tasks to a pool of threads and ignores schedule and cancel. Both
 * wrap each task so an Exception thrown inside is logged as a warning instead of escaping to the
 * thread.
 */
package httpdns.base.executor;

import android.os.Handler;
import android.os.HandlerThread;

import httpdns.base.log.DnsLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务分发器
 */
public final class TaskExecutors {

    /**
     * One looper thread; code that keeps unsynchronized state, such as the cache's cleanup list,
     * relies on all of its tasks running here.
     */
    public static final SchedulingExecutor mainExecutor = new HandlerExecutor();
    public static final SchedulingExecutor workerExecutor = new CachedThreadExecutor();

    /**
     * 包装任务，捕获执行中的异常
     *
     * @param task 待执行任务
     */
    private static Runnable wrapSafely(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                // Only Exception is caught; an Error still propagates out of the thread.
                try {
                    if (task != null) {
                        task.run();
                    }
                } catch (Exception e) {
                    DnsLogger.warnWithError(e, "Run task in executor failed");
                }
            }
        };
    }

    /**
     * 基于HandlerThread、支持调度任务的执行器
     */
    private static final class HandlerExecutor implements SchedulingExecutor {
        private Handler handler = null;
        /**
         * Maps each caller's task to the wrapper actually posted, because removeCallbacks needs
         * the posted object to cancel it.
         */
        private Map<Runnable, Runnable> pendingTask = new ConcurrentHashMap<Runnable, Runnable>();

        HandlerExecutor() {
            HandlerThread handlerThread = new HandlerThread("httpdns-main");
            handlerThread.start();
            this.handler = new Handler(handlerThread.getLooper());
        }

        @Override
        public void cancel(Runnable task) {
            if (task != null) {
                Runnable scheduledTask = pendingTask.remove(task);
                if (scheduledTask != null) {
                    this.handler.removeCallbacks(scheduledTask);
                }
            }
        }

        @Override
        public void schedule(final Runnable task, long delayMs) {
            // A negative delay is dropped and nothing is scheduled. A task leaves the map when it
            // runs or is cancelled.
            if (task != null && 0 <= delayMs) {
                final Runnable safeTask = wrapSafely(task);
                Runnable scheduledTask = new Runnable() {
                    @Override
                    public void run() {
                        // The two-argument remove drops the entry only if it still maps to this
                        // wrapper, so a newer scheduling of the same task stays cancellable.
                        pendingTask.remove(task, this);
                        safeTask.run();
                    }
                };
                this.pendingTask.put(task, scheduledTask);
                this.handler.postDelayed(scheduledTask, delayMs);
            }
        }

        @Override
        public void execute(Runnable task) {
            if (task != null) {
                this.handler.post(wrapSafely(task));
            }
        }
    }

    /**
     * 执行耗时任务的缓存线程池，不支持调度
     */
    private static final class CachedThreadExecutor implements SchedulingExecutor {
        /**
         * Cached pool: creates threads on demand and reuses idle ones, with no upper bound.
         */
        private Executor pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private AtomicInteger counter = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                // Threads are named httpdns-work-0, httpdns-work-1 and so on, and are forced to
                // non-daemon if they inherited daemon status.
                Thread t = new Thread(r, "httpdns-work-" + counter.getAndIncrement());
                if (t.isDaemon()) {
                    t.setDaemon(false);
                }
                return t;
            }
        });

        /**
         * No-op: this pool cannot delay or cancel, so schedule drops the task without running it.
         */
        @Override
        public void cancel(Runnable task) {
        }

        @Override
        public void schedule(Runnable task, long delayMs) {
        }

        @Override
        public void execute(Runnable task) {
            if (task != null) {
                this.pool.execute(wrapSafely(task));
            }
        }
    }

}
