/*
 * Receives JPush broadcasts and acts on the intent action. Registration, custom-message and
 * notification-arrival actions are only logged. A tap on a notification clears all shown
 * notifications and then brings the app forward. When isTopActivity reports that the app is not in
 * front, the first running task whose top activity belongs to this package is relaunched at that
 * activity. MainActivity is started only when no such task is found. The NotificationManager is
 * looked up once per receiver instance and kept in nm.
 */
package com.torviza.listener;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.torviza.activity.MainActivity;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";

    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == nm) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        intent.getExtras();
        System.out.println("onReceive - " + intent.getAction() + ", extras: ");

        // Each branch calls equals on the JPush constant, so a null action matches none of them
        // and reaches the final else, which prints it as null.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            System.out.println("JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            System.out.println("接受到推送下来的自定义消息");

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            System.out.println("接受到推送下来的通知");

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            System.out.println("用户点击通知栏");
            //清除通知栏的所有通知
            JPushInterface.clearAllNotifications(context);

            // Nothing is launched when the app is already in front; only a log line is written.
            if (!isTopActivity(context)) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                //获取最近启动的程序
                List<ActivityManager.RunningTaskInfo> rt = am.getRunningTasks(100);
                // Up to 100 tasks are scanned in the order getRunningTasks returns them, most
                // recent first, and the first one whose top activity belongs to this package
                // decides the target.
                for (ActivityManager.RunningTaskInfo runningTaskInfo : rt) {
                    if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                        try {
                            Intent intentactivity = new Intent(context, Class.forName(runningTaskInfo.topActivity.getClassName()));
                            // NEW_TASK is needed because a receiver's context is not an activity;
                            // SINGLE_TOP keeps an instance already at the top from being created
                            // again.
                            intentactivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intentactivity);
                            // Returning here skips the MainActivity fallback below.
                            return;
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                            // A class name that cannot be loaded also returns, so in that case no
                            // activity is started at all.
                            return;
                        }
                    }
                }

                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(mainIntent);


            } else {
                System.out.println("程序正在前台运行");
            }

        } else {
            System.out.println("Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Only the single most recent task is checked, and an empty list gives false. The comparison
     * uses the fixed package name, not context.getPackageName() as the loop above does.
     */
    protected static boolean isTopActivity(Context context) {
        String packageName = "com.zalrelix.doctor";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            //应用程序位于堆栈的顶层
            System.out.println("---------------包名-----------" + tasksInfo.get(0).topActivity.getPackageName());
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }

        return false;
    }
}
