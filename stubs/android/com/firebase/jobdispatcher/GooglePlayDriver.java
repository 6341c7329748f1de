// Stand-in for the Firebase JobDispatcher's GooglePlayDriver (not served here): with no Play
// services, a scheduled job runs at once by starting its JobService in this process.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public void schedule(Job job) {
        context.startService(new Intent(context, job.getService())
                .setAction(JobService.ACTION_EXECUTE).putExtra(JobService.EXTRA_TAG, job.getTag()));
    }
}
