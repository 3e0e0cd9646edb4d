/*
 * Posts a half-hourly bell notification each time the repeating alarm broadcast arrives. onReceive
 * reads data.txt, the three-line file holding the running flag, sound mode and last channel id
 * that MainActivity also reads and writes. It then uses the sound mode and the current hour to
 * choose a quiet or a heavy bell. showNotification deletes the channel made on the previous run,
 * saves the new channel id back to the file, and posts through a new channel that carries the
 * chosen sound.
 */
package kr.co.solrator.Beep30Minutes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Id of the channel made on the last run; it is read from and written to data.txt so the next
     * broadcast can delete that channel before making its own.
     */
    private static String channelId = "empty";
    private static int serviceRunning;
    /**
     * 0 gives heavy bells at all hours, 1 gives the plain bell before 06:00, and 2 gives the plain
     * bell before 07:00 or from 23:00, as onReceive applies it.
     */
    private static int soundMode;

    void showNotification(Context context, int minute, int h, int heavy) {
        // The channel id is the hour, minute and heavy flag, so 9:30 gives "9:30:1" and 13:00 gives
        // "13:0:1". A deleted channel created again under its id gets its old sound back, so each
        // sound needs its own id.
        String chnid = Integer.toString(h)+":"+Integer.toString(minute)+":"+Integer.toString(heavy);
        // The previous channel's id came from loadSettings; removing it first keeps channels from
        // earlier runs from piling up.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.deleteNotificationChannel(channelId);
        channelId = chnid;
        // Saved before posting, so the next broadcast deletes the channel that is about to be
        // created here.
        saveSettings(context);

        Notification.Builder builder = new Notification.Builder(context, chnid);

        builder.setChannelId(chnid);
        builder.setSmallIcon(R.drawable.icon);
        builder.setAutoCancel(true);
        builder.setVisibility(Notification.VISIBILITY_SECRET);

        NotificationChannel mChannel = new NotificationChannel(chnid, "30 minutes bell channel", NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setDescription("Sound every 30 minutes");
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // With heavy 1, minutes 21 to 39 choose altair; otherwise an hour divisible by 3 chooses
        // sirius, else pollux. Heavy 0 always chooses plain. So 15:30 plays altair, 15:00 sirius,
        // 16:00 pollux, and 0:00 sirius since 0 % 3 is 0.
        String mysound = "";
        if(heavy==1) {
            mysound = "android.resource://kr.co.solrator.Beep30Minutes/" + R.raw.pollux;
            if (minute > 20 && minute < 40) {
                mysound = "android.resource://kr.co.solrator.Beep30Minutes/" + R.raw.altair;
            }
            else {
                if ((h % 3) == 0) {
                    mysound = "android.resource://kr.co.solrator.Beep30Minutes/" + R.raw.sirius;
                }
            }
        }
        else
            mysound = "android.resource://kr.co.solrator.Beep30Minutes/" + R.raw.plain;

        // The sound goes on the channel rather than the builder, so the channel decides what
        // plays.
        mChannel.setSound(Uri.parse(mysound), attrs);

        // 알림 매니저를 통해 사용자 단말기에 Notification을 전달한다.
        if (nm != null) {
            nm.createNotificationChannel(mChannel);
            // The fixed id 0 makes each new bell replace the one still shown.
            nm.notify(0, builder.build());
        }
    }

    public void loadSettings(Context context) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = context.openFileInput("data.txt");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            int type;
            // Lines are read in the order saveSettings writes them. A missing line sets
            // serviceRunning to 0 and stops reading; a line that is not a number throws, is
            // caught, and leaves the later fields as they were.
            for (type = 0; type < 3; type++) {
                String text = bufferedReader.readLine();
                if (text == null) {
                    serviceRunning = 0;
                    break;
                } else if (type == 0) {
                    serviceRunning = Integer.valueOf(text);
                } else if (type == 1) {
                    soundMode = Integer.valueOf(text);
                } else if (type == 2) {
                    channelId = text;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
                bufferedReader.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites data.txt with serviceRunning, soundMode and channelId, one per line, which is the
     * layout loadSettings expects.
     */
    public void saveSettings(Context context) {
        // 파일처리, 텍스트를 파일에 쓰게 됨.
        BufferedWriter bufferedWriter = null;
        OutputStream outputStream = null;
        try {

            outputStream = context.openFileOutput("data.txt", Context.MODE_PRIVATE);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

            for (int i = 0; i < 3; i++) {
                String line=null;
                if (i == 0) {
                    line = Integer.toString(serviceRunning);
                } else if (i == 1) {
                    line = Integer.toString(soundMode);
                } else if (i == 2) {
                    line = channelId;
                }
                bufferedWriter.write(line + "\n");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedWriter.close();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reloaded on each broadcast so a sound mode chosen in MainActivity since the last alarm
        // takes effect.
        loadSettings(context);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int minute = calendar.get(Calendar.MINUTE);
        int h24 = calendar.get(Calendar.HOUR_OF_DAY);
        int heavy=1;

        // Example: mode 1 at 05:30 gives heavy 0 and the plain bell. Mode 2 at 22:30 stays heavy
        // because 22 is not above 22, but at 23:00 it gets the plain bell.
        if(soundMode==1) {
            if( h24 < 6 )
                heavy=0;
        }
        else if(soundMode==2) {
            if( h24 < 7 || h24 > 22 )
                heavy=0;
        }
        showNotification(context, minute, h24, heavy);
    }
}
