/*
 * Re-submits a data-URL request through SvgViewModule.toDataURL with its retry count raised by
 * one, after the SVG view has signalled that it needs a retry.
 */
package com.torverex.svg;

class RetryDataUrlTask implements Runnable {
    final ToDataUrlTask toDataUrlTask;

    RetryDataUrlTask(ToDataUrlTask task) {
        toDataUrlTask = task;
    }

    @Override
    public void run() {
        ToDataUrlTask task = toDataUrlTask;
        SvgViewModule.toDataURL(task.tag, task.map, task.callback, task.retryCount + 1);
    }
}
