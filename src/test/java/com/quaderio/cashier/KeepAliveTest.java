package com.quaderio.cashier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The restarted MainActivity, once created, has moved its task behind what the user sees. */
    private void assertRestartedInBackground() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(Robolectric.buildActivity(MainActivity.class, started).create().get()).isTaskMovedToBack());
    }

    @Test
    public void bootRestartsMainActivityOnlyWhenNotAlive() {
        boot();
        assertRestartedInBackground();

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        boot();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void periodicJobRestartsMainActivity() {
        assertFalse(shadowOf(Cashier.start()).isTaskMovedToBack());
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals(JobServiceCompat.class.getName(), job.getService().getClassName());
        assertEquals(15 * 60 * 1000L, job.getIntervalMillis());

        JobServiceCompat service = Robolectric.setupService(JobServiceCompat.class);
        service.onStartJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertRestartedInBackground();
    }

    @Test
    public void isServiceRunningMatchesServiceClass() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, JPushService.class);
        shadowOf(activityManager).setServices(Collections.singletonList(info));
        assertTrue(LiveReceiver.isServiceRunning(app, JPushService.class.getName()));
        assertFalse(LiveReceiver.isServiceRunning(app, JobServiceCompat.class.getName()));
    }
}
