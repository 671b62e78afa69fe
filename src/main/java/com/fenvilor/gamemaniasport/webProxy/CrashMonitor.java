/*
 * Detects a stalled web page from heartbeat timestamps. A caller stores each heartbeat time with
 * updateTimer, and monitorPageCrashed starts a single-thread scheduled check. Once three checks
 * have each found the last heartbeat more than 60 seconds old, the checker stops its executor and
 * notifies the listener.
 */
package com.fenvilor.gamemaniasport.webProxy;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CrashMonitor {
    private ScheduledExecutorService executorService = null;
    private OnCrashedListener onCrashedListener;
    /**
     * Epoch milliseconds of the last heartbeat. 0 means none has arrived yet, or the value was
     * reset after a crash, and the check does not count a stale beat while it is 0.
     */
    private long lastThrobTime = 0;
    /**
     * Running count of checks that found a stale heartbeat; it accumulates across checks.
     */
    private int pauseNum = 0;

    /**
     * 设置监听器 用于实现弹窗或者重启
     *
     * @param onCrashedListener
     */
    public void setOnCrashedListener(OnCrashedListener onCrashedListener) {
        this.onCrashedListener = onCrashedListener;
    }

    /**
     * 是否在执行循环检测
     */
    public boolean isWorking() {
        // True once monitorPageCrashed has created the executor.
        return executorService != null;
    }

    /**
     * 更新时间参数
     */
    public void updateTimer(long lastThrobTime) {
        this.lastThrobTime = lastThrobTime;
    }

    /**
     * 实现页面崩溃监测,通过js去更新lastThrobTime
     * 每隔interval毫秒检测一次 累计三次没响应判断为崩溃
     */
    public void monitorPageCrashed(long interval) {
        // Each call replaces the field with a new single-thread executor; the first check runs at
        // once, then every interval milliseconds. The listener fires on the third stale check, so
        // at least 60 seconds plus two intervals after the last heartbeat.
        executorService = Executors.newScheduledThreadPool(1);
        executorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                //60秒没心跳则记为无响应一次
                if (lastThrobTime > 0 && (new Date().getTime() - lastThrobTime) > 60 * 1000) {
                    pauseNum += 1;
                }
                if (pauseNum >= 3) {
                    //崩溃了 重置lastThrobTime
                    lastThrobTime = 0;
                    // Shutting down stops further checks; the listener then runs on the executor's
                    // thread, not the UI thread.
                    executorService.shutdown();
                    if (onCrashedListener != null) {
                        onCrashedListener.onCrashed();
                    }
                }
            }

        }, 0, interval, TimeUnit.MILLISECONDS);
    }

    public interface OnCrashedListener {
        void onCrashed();
    }
}
