/*
 * Drives MainActivity, AlarmReceiver and BootReceiver under Robolectric and checks what they leave
 * behind: the saved data file, the scheduled alarm, the boot receiver's enabled state, the
 * screen's text and radio choice, and the notification channel each chime posts. The data file
 * holds three lines, in the order the defaults test shows: a running flag, a quiet-hours mode and
 * the last channel id. Each test sets the clock through clock() before it schedules or chimes, so
 * trigger times and chosen sounds can be compared exactly.
 */
package kr.co.solrator.Beep30Minutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "kr.co.solrator.Beep30Minutes")
public class Beep30MinutesTest {
    private static final String SOUND = "android.resource://kr.co.solrator.Beep30Minutes/";
    /**
     * Each expected sound is compared as the string SOUND followed by one of these numbers, as the
     * channel reports it.
     */
    private static final int HALF_HOUR = 2131296256, PLAIN = 2131296257, HOUR = 2131296258, HOUR_369 = 2131296259;

    private final Application context = RuntimeEnvironment.getApplication();
    private final ComponentName bootReceiver = new ComponentName(context, BootReceiver.class);

    @Before
    public void freshProcess() {
        // Pins the zone so that the hour and minute passed to clock() are the ones the app reads
        // back when it picks a first trigger or a sound.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Resets the static fields of both classes to the values the defaults test finds on a
        // first start, so no test sees what an earlier test left there.
        for (Class<?> c : new Class<?>[] {MainActivity.class, AlarmReceiver.class}) {
            ReflectionHelpers.setStaticField(c, "channelId", "empty");
            ReflectionHelpers.setStaticField(c, "serviceRunning", 0);
            ReflectionHelpers.setStaticField(c, "soundMode", 0);
        }
    }

    // Sets the clock to the given UTC day of March 2026, hour and minute.
    private static long clock(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current seconds and milliseconds, so a time such as 14:47 is exactly
        // 13 minutes before 15:00.
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, day, hour, minute);
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
        return calendar.getTimeInMillis();
    }

    private void writeData(String text) throws Exception {
        try (FileOutputStream out = context.openFileOutput("data.txt", Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String readData() throws Exception {
        try (InputStream in = context.openFileInput("data.txt")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.running)).getText().toString();
    }

    private static int checked(MainActivity activity) {
        return ((RadioGroup) activity.findViewById(R.id.rg)).getCheckedRadioButtonId();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Passes only if exactly one repeating wake-up alarm is set, first at firstAt and then every
     * 30 minutes, aimed at AlarmReceiver with request code 321.
     */
    private void assertHalfHourAlarm(long firstAt) {
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(firstAt, alarm.triggerAtTime);
        assertEquals(30 * 60 * 1000L, alarm.interval);
        assertEquals(321, shadowOf(alarm.operation).getRequestCode());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private NotificationChannel chime(int day, int hour, int minute) {
        clock(day, hour, minute);
        context.sendBroadcast(new Intent(context, AlarmReceiver.class));
        // Runs the queued broadcast so the receiver has finished before the channel is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the channel of notification 0, the one the chime posted, so callers can check
        // its sound.
        return nm.getNotificationChannel(shadowOf(nm).getNotification(0).getChannelId());
    }

    @Test
    public void openShowsSavedStateAndCreatesDefaults() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("The service is stopped.", status(activity));
        assertEquals(R.id.radio_none, checked(activity));
        // With no data file, the first start writes the defaults: stopped, mode 0 and channel id
        // "empty".
        assertEquals("0\n0\nempty\n", readData());

        writeData("1\n2\n930\n");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("The service is running.", status(activity));
        // Mode 2 selects radio_23, while mode 1 selects radio_00, as the quiet-hours test shows.
        assertEquals(R.id.radio_23, checked(activity));
    }

    @Test
    public void shortDataFileReadsAsStopped() throws Exception {
        // The running flag is 1 but the third line is missing, so the screen reports stopped while
        // mode 2 is still read.
        writeData("1\n2\n");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("The service is stopped.", status(activity));
        assertEquals(R.id.radio_23, checked(activity));
    }

    @Test
    public void startAndStopService() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long now = clock(1, 14, 47);

        activity.findViewById(R.id.start_service).performClick();
        // At 14:47 the next half hour is 15:00, so the first trigger is now plus 13 minutes.
        assertHalfHourAlarm(now + 13 * 60 * 1000L);
        assertTrue(readData().startsWith("1\n"));
        // Starting enables the boot receiver so the alarm can come back after a reboot; stopping
        // disables it again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(bootReceiver));
        assertEquals("The service is running.", status(activity));

        activity.findViewById(R.id.stop_service).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertTrue(readData().startsWith("0\n"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(bootReceiver));
        assertEquals("The service is stopped.", status(activity));
    }

    @Test
    public void quietHoursAreSavedAtOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.radio_00).performClick();
        assertEquals("0\n1\nempty\n", readData());
        activity.findViewById(R.id.radio_23).performClick();
        assertEquals("0\n2\nempty\n", readData());
        activity.findViewById(R.id.radio_none).performClick();
        assertEquals("0\n0\nempty\n", readData());
    }

    @Test
    public void soundButtonsPlayOnceLoaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads the activity's private pool through reflection so the test can fake the
        // load-complete callback.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
        activity.findViewById(R.id.min).performClick();
        assertFalse(pool.wasResourcePlayed(R.raw.altair));

        // One load-complete callback, for pollux, is enough for all three buttons to play
        // afterwards.
        pool.notifyResourceLoaded(R.raw.pollux, true);
        activity.findViewById(R.id.min).performClick();
        activity.findViewById(R.id.hour).performClick();
        activity.findViewById(R.id.h369).performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.altair));
        assertTrue(pool.wasResourcePlayed(R.raw.pollux));
        assertTrue(pool.wasResourcePlayed(R.raw.sirius));
    }

    @Test
    public void helpAndAboutDialogs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.help).performClick();
        assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_info));
        assertEquals("About", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void resumeShowsChangesBehindTheScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        writeData("1\n1\n930\n");
        // Pausing and resuming is enough for the activity to read the file again and show the new
        // flag and mode.
        controller.pause().resume();
        assertEquals("The service is running.", status(controller.get()));
        assertEquals(R.id.radio_00, checked(controller.get()));
    }

    @Test
    public void chimeReplacesTheChannelAndPostsNotification() throws Exception {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel under the saved id "90" exists beforehand, so the chime must delete it and not
        // reuse it.
        nm.createNotificationChannel(new NotificationChannel("90", "old", NotificationManager.IMPORTANCE_DEFAULT));
        writeData("1\n0\n90\n");

        NotificationChannel channel = chime(1, 9, 30);
        assertNotNull(channel);
        assertEquals(SOUND + HALF_HOUR, channel.getSound().toString());
        assertNull(nm.getNotificationChannel("90"));
        // The new id is built from the hour and minute of the chime, as in "9:30:1" at 9:30, and
        // is saved as the file's third line.
        assertEquals("9:30:1", shadowOf(nm).getNotification(0).getChannelId());
        assertEquals("1\n0\n9:30:1\n", readData());

        // A channel created again under a deleted id gets its old sound back.
        chime(2, 1, 30);
        // On day 2 at 13:00 with mode 0 the chime is HOUR.
        assertEquals(SOUND + HOUR, chime(2, 13, 0).getSound().toString());
        // As with "90" above, the saved id names the channel that the next chime deletes before it
        // makes its own.
        writeData("1\n1\n13:0:1\n");
        // At 1:30 under mode 1 the result is PLAIN, because that time falls inside the mode-1
        // quiet hours.
        assertEquals(SOUND + PLAIN, chime(3, 1, 30).getSound().toString());
    }

    @Test
    public void chimeWithoutDataFileStillRings() throws Exception {
        // With no file, the chime uses mode 0, still rings HOUR at 10:00, and then writes the
        // defaults with its new channel id.
        assertEquals(SOUND + HOUR, chime(1, 10, 0).getSound().toString());
        assertEquals("0\n0\n10:0:1\n", readData());
    }

    @Test
    public void soundFollowsHourMinuteAndQuietHours() throws Exception {
        // mode, hour, minute, expected sound
        int[][] cases = {
            {0, 3, 0, HOUR_369}, {0, 10, 0, HOUR},
            {1, 5, 30, PLAIN}, {1, 6, 30, HALF_HOUR},
            {2, 6, 0, PLAIN}, {2, 23, 30, PLAIN}, {2, 22, 30, HALF_HOUR},
        };
        // The cases set the quiet windows: mode 1 silences 5:30 but not 6:30, and mode 2 silences
        // 6:00 and 23:30 but not 22:30.
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            writeData("1\n" + c[0] + "\nempty\n");
            // Each case runs on a later day, so the clock only moves forward from case to case.
            assertEquals("case " + i, SOUND + c[3], chime(2 + i, c[1], c[2]).getSound().toString());
        }
    }

    @Test
    public void bootSchedulesTheAlarm() {
        context.getPackageManager().setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        long now = clock(1, 14, 12);
        // A package-replaced intent sent straight to the receiver schedules nothing.
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setComponent(bootReceiver));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // At 14:12 the next half hour is 14:30, so the first trigger is now plus 18 minutes.
        assertHalfHourAlarm(now + 18 * 60 * 1000L);
    }
}
