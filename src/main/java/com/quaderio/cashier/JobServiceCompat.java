/*
 * Runs as a scheduled JobService whose only effect is to relaunch MainActivity when it is not
 * alive. onStartJob hands the job parameters to a Handler, which finishes the job. After marking
 * the activity as launched from the background, the Handler starts it in a new task. onStopJob
 * drops any message still queued.
 */
package com.quaderio.cashier;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.quaderio.cashier.utils.CommonUtil;

public class JobServiceCompat extends JobService {

    protected static final String TAG = "WMAPP-JobService";
    /**
     * The Handler is created while the service is constructed on the main thread, so messages are
     * handled there; returning true marks each message as consumed.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // From Android N the finished job asks to be rescheduled; on older releases it does
            // not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                jobFinished((JobParameters) msg.obj, true);
            } else {
                jobFinished((JobParameters) msg.obj, false);
            }

            // 如果app没有在运行，则启动
            if (!CommonUtil.isMainActivityAlive(getApplicationContext())) {
                MainActivity.setIsFromBackground();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            return true;
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, if it was also
        // started with startService.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // We don't do any real work here, so we'll just punt to the handler
        // to switch over to the main thread.
        // 我们没办法在这里做任何事，所以我们将把它转交给异步处理
        Message m = Message.obtain();
        m.obj = params;
        handler.sendMessage(m);
        return true; // 告诉系统，我们有一个异步线程去处理这个事件
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // 任务被系统停止时，移除尚未处理的消息
        handler.removeCallbacksAndMessages(null);
        return false; // 不重新调度该任务
    }
}
