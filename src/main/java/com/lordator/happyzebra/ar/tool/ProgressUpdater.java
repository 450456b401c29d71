/*
 * Sets the bar to Tool.currentProgress as read when this runs on the UI thread, which can be later
 * than when it was posted.
 */
package com.lordator.happyzebra.ar.tool;

import android.widget.ProgressBar;

class ProgressUpdater implements Runnable{
    final ProgressThread owner;

    private final ProgressBar progressBar;

    ProgressUpdater(ProgressThread progressThread, ProgressBar progressBar) {
        this.owner=progressThread;
        this.progressBar=progressBar;
    }

    @Override
    public void run() {
        progressBar.setProgress(Tool.currentProgress);
    }
}
