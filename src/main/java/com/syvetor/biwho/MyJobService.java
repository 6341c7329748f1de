package com.syvetor.biwho;

import android.util.Log;

import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;

/**
 * The job MyFirebaseMessagingService.scheduleJob schedules for long work on a push. There is no
 * such work yet: the job only logs and ends at once.
 */
public class MyJobService extends JobService {

    private static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(Job job) {
        Log.d(TAG, "Job started: " + job.getTag());
        return false;
    }

    @Override
    public boolean onStopJob(Job job) {
        return false;
    }
}
