/*
 * Re-submits the original request, with its retry count raised by one, when run by the view that
 * ViewWaitTask handed it to.
 */
package com.torverex.svg;

class ViewDataUrlTask implements Runnable {
    final ViewWaitTask viewWaitTask;

    ViewDataUrlTask(ViewWaitTask task) {
        viewWaitTask = task;
    }

    @Override
    public void run() {
        ToDataUrlTask task = viewWaitTask.toDataUrlTask;
        SvgViewModule.toDataURL(task.tag, task.map, task.callback, task.retryCount + 1);
    }
}
