package httpdns.base.executor;

import java.util.concurrent.Executor;

/**
 * 可调度的执行器
 *
 */
public interface SchedulingExecutor extends Executor {

    /**
     * 取消延时任务
     */
    void cancel(Runnable task);

    /**
     * 调度任务的延时执行
     *
     * @param task    待执行任务
     * @param delayMs 延时长度（毫秒）
     */
    void schedule(Runnable task, long delayMs);

}
