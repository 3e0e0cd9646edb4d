/*
 * Runs the app's screen for starting or stopping the half-hour alarm, choosing a quiet-hours sound
 * mode, previewing the three bell sounds, and showing Google Mobile Ads. Settings live in static
 * fields mirrored to data.txt, the three-line file with the same layout AlarmReceiver uses. Each
 * handler therefore reads the file before changing a field and writes it back afterwards. onCreate
 * makes sure the file exists, fills the views from it, wires the buttons, loads the sounds into a
 * SoundPool and starts loading the ads. onResume refills the views from the file.
 */
package kr.co.solrator.Beep30Minutes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.SecureRandom;
import java.util.Calendar;

import promo.like.widget.view.LikeUsView;

public class MainActivity extends Activity
{
    /**
     * Only loaded and saved back here, so the receiver's last channel id passes through the
     * activity unchanged.
     */
    private static String channelId = "empty";
    /**
     * refreshStatusText is static, so it can reach the view only through this static field; the
     * field stays null until onCreate assigns it.
     */
    private static TextView statusView;
    private AdView adView;
    private int altairSound;
    Button hourButton;
    Button h369Button;
    private InterstitialAd interstitialAd;
    RadioGroup radioGroup;
    private int siriusSound;
    private static int serviceRunning;
    /**
     * Holds 0, 1 or 2; updateViews also uses the value as the child index of its radio button.
     */
    private static int soundMode;

    private SoundPool soundPool;

    /**
     * Set true by whichever of the three samples finishes loading first, not after all three have
     * loaded.
     */
    boolean soundsLoaded = false;
    Button startButton;
    Button stopButton;
    Button minuteButton;
    Button helpButton;

    private int polluxSound;

    /**
     * A loadOrSave of 1 reads data.txt into the static fields, and any other value (callers pass
     * 2) writes them back. The three-line layout is shared with AlarmReceiver, so the two must
     * change together.
     */
    private void loadOrSaveSettings(int loadOrSave) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        OutputStream outputStream=null;
        if (loadOrSave == 1) {
            try {
                inputStream = openFileInput("data.txt");
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                int type;
                // A missing line sets serviceRunning to 0 and stops reading; a line that is not a
                // number throws, is caught, and leaves the fields after it unchanged.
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
        } else {
            try {

                // MODE_PRIVATE replaces the whole file, so every save writes all three fields.
                outputStream = openFileOutput("data.txt", Context.MODE_PRIVATE);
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
    }

    private static void refreshStatusText()
    {
        statusView.setTextColor(Color.GRAY);
        if (serviceRunning == 1) {
            statusView.setText("The service is running.");
        } else
            statusView.setText("The service is stopped.");
    }

    /**
     * When b() is false, a new request is loaded instead, so a later call can take the first
     * branch.
     */
    public void showInterstitialAd()
    {
        if(interstitialAd.b()) {
            interstitialAd.i();
        }
        else {
            AdRequest adRequest = new AdRequest.Builder().d();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Only a FileNotFoundException leads to a save, which writes the current static values; on a
     * first launch the file becomes 0, 0 and "empty". An existing file is left alone.
     */
    public void ensureSettingsFile()
    {
        InputStream inputStream = null;
        try {
            inputStream = openFileInput("data.txt");
        } catch (FileNotFoundException e) {
            loadOrSaveSettings(2);
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    void updateViews() {
        loadOrSaveSettings(1);

        // This is a local variable, not the static field, which onCreate assigns later.
        TextView statusView = findViewById(R.id.running);

        statusView.setText(serviceRunning == 0 ? "The service is stopped." : "The service is running.");

        // Selecting the child at index soundMode assumes the children are ordered none, 00, 23,
        // matching the modes 0, 1 and 2 that onRadioButtonClicked assigns.
        radioGroup = findViewById(R.id.rg);
        // radio button ids are offset by the sound mode
        radioGroup.check(soundMode + R.id.radio_none);
        ((RadioButton) radioGroup.getChildAt(soundMode)).setChecked(true);
    }

    @SuppressLint({"NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        LikeUsView likeusView = new LikeUsView(this);
        likeusView.setDataUrl("http://apps.example/apk/beep_30minutes.txt");
        likeusView.start();

        // The file is created before updateViews loads it, so a first launch reads the default
        // values.
        ensureSettingsFile();
        updateViews();

        startButton = findViewById(R.id.start_service);
        stopButton = findViewById(R.id.stop_service);
        helpButton = findViewById(R.id.help);
        // Assigned only here, so refreshStatusText must not run before this point.
        statusView = findViewById(R.id.running);

        startButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // Same next-half-hour calculation as BootReceiver.scheduleAlarm: 14:40 gives a
                // first alarm at 15:00:00, then one every 1,800,000 ms.
                final int TIME_INTERVAL = 1000*60*30; // 30분

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.SECOND, 0);
                if(calendar.get(Calendar.MINUTE)<30)
                    calendar.set(Calendar.MINUTE, 30);
                else {
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                }

                Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);
                // The stop button and BootReceiver build the same request code 321 with this
                // intent, so all three refer to one alarm.
                PendingIntent sender = PendingIntent.getBroadcast(MainActivity.this, 321, intent, 0);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), TIME_INTERVAL, sender);
                // Reloading first keeps soundMode and channelId from the file when the running
                // flag is saved; the file is written only if the flag changes.
                loadOrSaveSettings(1);
                if(serviceRunning==0) {
                    serviceRunning = 1;
                    loadOrSaveSettings(2);
                }
                ComponentName bootReceiver = new ComponentName(MainActivity.this, BootReceiver.class);
                // Enabling BootReceiver lets the alarm be set again after a reboot; the stop
                // button disables it.
                getPackageManager().setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                refreshStatusText();
            }
        });

        stopButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, AlarmReceiver.class);
                PendingIntent sender = PendingIntent.getBroadcast(MainActivity.this, 321, intent, 0);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                // cancel finds the alarm because this PendingIntent matches the one used when
                // starting.
                am.cancel(sender);
                loadOrSaveSettings(1);
                if(serviceRunning==1) {
                    serviceRunning = 0;
                    loadOrSaveSettings(2);
                }
                ComponentName bootReceiver = new ComponentName(MainActivity.this, BootReceiver.class);
                getPackageManager().setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                refreshStatusText();
            }
        });

        helpButton.setOnClickListener(new OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View v)
            {
                showInterstitialAd();
                AlertDialog helpDialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Help")
                        .setMessage("This app is similar to the striking clok.\nBeep every half an hour.\n"
                                +"And special beep on 3, 6, 9, 12 o'clock.\nIf quit, press stop service.\n")
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                helpDialog.show();
            }
        });

        // While this screen is shown, the volume keys adjust the music stream, which the older
        // SoundPool constructor below plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        }
        else //noinspection deprecation
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool,
                                       int sampleId, int status) {
                soundsLoaded = true;
            }
        });
        // play takes these returned ids. Altair, pollux and sirius are the same files
        // AlarmReceiver uses for the half hour, ordinary hours and hours divisible by three.
        polluxSound = soundPool.load(this, R.raw.pollux, 1);
        altairSound = soundPool.load(this, R.raw.altair, 1);
        siriusSound = soundPool.load(this, R.raw.sirius, 1);

        minuteButton = findViewById(R.id.min);
        hourButton = findViewById(R.id.hour);
        h369Button = findViewById(R.id.h369);
        minuteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // A press made before any sample has loaded plays nothing.
                if (soundsLoaded) {
                    // play(sound, leftVolume, rightVolume,priority, loop, rate)
                    soundPool.play(altairSound, 1, 1, 1, 0, 1f);
                }
                SecureRandom random = new SecureRandom();
                // nextInt(5) gives 0 to 4, so about one press in five calls showInterstitialAd.
                int num = random.nextInt(5);
                if(num==3)
                    showInterstitialAd();
            }
        });
        hourButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                if (soundsLoaded) {
                    // play(sound, leftVolume, rightVolume,priority, loop, rate)
                    soundPool.play(polluxSound, 1, 1, 1, 0, 1f);
                }
                SecureRandom random = new SecureRandom();
                int num = random.nextInt(5);
                if(num==3)
                    showInterstitialAd();
            }
        });
        h369Button.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                if (soundsLoaded) {
                    // play(sound, leftVolume, rightVolume,priority, loop, rate)
                    soundPool.play(siriusSound, 1, 1, 1, 0, 1f);
                }
                SecureRandom random = new SecureRandom();
                int num = random.nextInt(5);
                if(num==3)
                    showInterstitialAd();
            }
        });

        this.adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().d());

        interstitialAd = new InterstitialAd(this);
        String strAdId = getString(R.string.ad_unit_idF);
        interstitialAd.setAdUnitId(strAdId);

        AdRequest request = new AdRequest.Builder()
            .d();

        interstitialAd.loadAd(request);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy()
    {
        adView.a();
        // The SoundPool made in onCreate is released here and is not recreated on resume, so it
        // lasts only as long as the activity.
        soundPool.release();
        super.onDestroy();
    }

    @SuppressLint({"WrongConstant"})
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only menu_info is handled here; other ids return false.
        switch (item.getItemId()) {
            case R.id.menu_info:
                showInterstitialAd();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("About");
                builder.setMessage("Beep every 30 minutes.\nVersion 2.3\n" +
                        "Refer to,\nhttp://apps.example/zbxe/download/3002\n\n" +
                        "developer@mail.example\nSam Lee");
                builder.setPositiveButton(android.R.string.ok, null);
                AlertDialog aboutDialog = builder.create();
                aboutDialog.show();
                return true;
            default:
                return false;
        }
    }

    public synchronized void onPause()
    {
        this.adView.c();
        super.onPause();
    }

    public void onRadioButtonClicked(View view)
    {
        loadOrSaveSettings(1);
        // An unchecked event leaves soundMode as it was read from the file, but the file is still
        // written back.
        boolean checked = ((RadioButton) view).isChecked();
        // Example: choosing radio_23 stores mode 2, so the next alarm at 23:00 or 06:30 plays the
        // plain bell.
        switch(view.getId()) {
            case R.id.radio_00:
                if (checked)
                    soundMode = 1;
                break;
            case R.id.radio_23:
                if (checked)
                    soundMode = 2;
                break;
            case R.id.radio_none:
                if (checked)
                    soundMode = 0;
                break;
        }
        // The file was read first, so this keeps the serviceRunning and channelId stored by the
        // receivers.
        loadOrSaveSettings(2);
    }

    public synchronized void onResume()
    {
        super.onResume();
        // Rereads data.txt each time the screen returns, so the status text and the radio button
        // match the file.
        updateViews();
        this.adView.d();
    }

    public void onStop()
    {
        super.onStop();
    }
}
