// Stand-in for the Firebase JobDispatcher's Driver (not served here): what runs scheduled jobs.
package com.firebase.jobdispatcher;

public interface Driver {
    void schedule(Job job);
}
