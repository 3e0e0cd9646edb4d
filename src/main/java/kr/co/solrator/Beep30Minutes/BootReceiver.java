/*
 * Sets the repeating half-hour alarm again after boot; MainActivity enables this receiver on start
 * and disables it on stop.
 */
package kr.co.solrator.Beep30Minutes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    static void scheduleAlarm(Context context)
    {
        final int INTERVAL = 1000*60*30; // 30분
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        // Request code 321 and the AlarmReceiver intent match MainActivity's, so its stop button
        // can cancel this alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 321, intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        // The first fire is the next half-hour mark: 10:12 becomes 10:30:00, 10:45 becomes
        // 11:00:00, and 23:50 rolls over to 00:00 the next day.
        if(calendar.get(Calendar.MINUTE)<30)
            calendar.set(Calendar.MINUTE, 30);
        else {
            calendar.set(Calendar.MINUTE, 0);
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }

        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), INTERVAL, sender);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED == intent.getAction()) {
            scheduleAlarm(context);
        }
    }
}
