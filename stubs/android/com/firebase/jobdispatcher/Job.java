// Stand-in for the Firebase JobDispatcher's Job (not served here): which JobService to run,
// under which tag.
package com.firebase.jobdispatcher;

public class Job {

    private final Class<? extends JobService> service;
    private final String tag;

    Job(Class<? extends JobService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Build checks nothing here, so a missing service or tag stays null, unlike JobDispatcher,
         * whose builder validates the job.
         */
        public Job build() {
            return new Job(service, tag);
        }
    }
}
