/*
 * Shows the remaining seconds on the skip label and stops the countdown timer once none remain.
 */
package com.bravimex.weathergo;

class SkipCountdownRunnable implements Runnable {
    final DetailActivity.CountdownTask task;

    SkipCountdownRunnable(DetailActivity.CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Milliseconds are rounded to whole seconds, so 2600 ms left shows 3.
        task.activity.skipView.setText(task.activity.getString(R.string.gdt_skip, Math.round(task.activity.remainingTime / 1000.0f)));
        if (task.activity.remainingTime == 0 && task.activity.countdownTimer != null) {
            task.activity.countdownTimer.cancel();
            task.activity.countdownTimer.purge();
        }
    }
}
