// Stand-in for the Firebase JobDispatcher's JobService (not served here): a Service that runs
// onStartJob for each job the driver starts it with, and stops when no job is left running.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";

    /** Returns true while the job goes on working in the background. */
    public abstract boolean onStartJob(Job job);

    /** Returns true when the job should be run again later. */
    public abstract boolean onStopJob(Job job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            Job job = new Job(getClass(), intent.getStringExtra(EXTRA_TAG));
            if (!onStartJob(job)) {
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
