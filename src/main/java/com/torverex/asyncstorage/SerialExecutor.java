/*
 * Runs submitted tasks one at a time, in submission order, on a delegate executor. Each task is
 * wrapped so that finishing it, even by throwing, hands the next queued task to the delegate.
 */
package com.torverex.asyncstorage;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> scheduleNext = new ArrayDeque<>();
    private final Executor executor;
    /**
     * The task now handed to the delegate. Null means nothing is running, so execute must start
     * the chain itself.
     */
    private Runnable active;
    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }
    synchronized void runNext() {
        active = scheduleNext.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
    @Override
    public synchronized void execute(final Runnable command) {
        scheduleNext.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    // This is in finally so that a throwing task still releases the next one and
                    // the queue does not stall.
                    runNext();
                }
            }
        });
        if (active == null) {
            runNext();
        }
    }
}
