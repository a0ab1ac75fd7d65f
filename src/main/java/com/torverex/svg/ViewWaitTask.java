/*
 * Runs once a view for the request's tag is expected. If the view is found it is given a
 * ViewDataUrlTask; otherwise the request is silently dropped.
 */
package com.torverex.svg;

class ViewWaitTask implements Runnable {
    final ToDataUrlTask toDataUrlTask;

    ViewWaitTask(ToDataUrlTask task) {
        toDataUrlTask = task;
    }

    @Override
    public void run() {
        SvgView svg = SvgViewManager.getSvgViewByTag(toDataUrlTask.tag);

        if (svg == null) {
            return;
        }

        svg.setToDataUrlTask(new ViewDataUrlTask(this));
    }
}
