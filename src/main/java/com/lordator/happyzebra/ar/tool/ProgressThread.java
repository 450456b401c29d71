/*
 * Animates a progress bar on a background thread: every 10 ms it posts a ProgressUpdater to the
 * activity's UI thread, then increments Tool.currentProgress, which Tool.setProgress seeds before
 * starting the thread.
 */
package com.lordator.happyzebra.ar.tool;

import android.widget.ProgressBar;

import com.lordator.happyzebra.ar.com.garretix.secondeditionbanma.ArScanActivity;

class ProgressThread extends Thread {

    private final int progress;
    private final ArScanActivity arscan;
    private final ProgressBar progressBar;

    ProgressThread(int progress, ArScanActivity arScanActivity, ProgressBar progressBar) {
        this.progress=progress;
        this.arscan=arScanActivity;
        this.progressBar=progressBar;
    }

    @Override
    public void run() {
        super.run();
        // The bound is inclusive: starting at 40 with target 42, the loop runs three times and
        // leaves the counter at 43.
        while (Tool.currentProgress <= progress){
            try {
                Thread.sleep(10);

                arscan.runOnUiThread(new ProgressUpdater(ProgressThread.this,progressBar));

                Tool.currentProgress++;

            } catch (InterruptedException e) {
               e.printStackTrace();
            }
        }
    }
}
