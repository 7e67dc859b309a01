/*
 * Registers itself with JobScheduler as a persisted periodic job and logs its lifecycle callbacks;
 * the job itself does no work. Nothing is scheduled until scheduleService is called. That method
 * cancels any job with the same id before scheduling, so repeated calls leave a single job.
 */
package com.fenvero.acrophone.receiver;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvero.acrophone.util.LogUtil;

import org.apache.log4j.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DaemonJobService extends JobService {
    /**
     * One fixed id is used for both cancel and schedule, which is what makes rescheduling replace
     * the earlier job.
     */
    private static final int JOB_ID = 1000;

    private Logger mLogger = LogUtil.getLogger(getClass());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLogger.debug("onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLogger.debug("onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLogger.debug("onDestroy");
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        mLogger.debug("onStartJob");
        // Returning false reports the job as finished at once, with no background work left
        // pending.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        mLogger.debug("onStopJob");
        return false;
    }

    public static void scheduleService(Context context) {
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID,
                new ComponentName(context.getPackageName(), DaemonJobService.class.getName()));
        // A persisted job survives a reboot.
        builder.setPersisted(true);
        // 10*1000 is a 10-second period; the system may raise it to its own minimum interval.
        builder.setPeriodic(10*1000);
        js.cancel(JOB_ID);
        js.schedule(builder.build());
    }
}
