/*
 * Runs the screen shown while an alarm rings. On creation it saves the music and alarm stream
 * volumes and sets both to the configured volume. When the keyguard is up it also wakes and
 * unlocks the screen, then builds the clock, cover and track views and makes sure DataManager has
 * its alarms loaded. onStart starts CustomPlayer, and the player falls back to its default sound
 * with the track views hidden when wake type 0 has no valid session, when play throws, when an
 * onErrorPlayerListener callback fires or when the connection drops. Stop reschedules alarms and
 * repeat asks DataManager to repeat the alarm; both finish the activity, and onDestroy writes the
 * saved volumes back.
 */
package com.galralia.android;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galralia.android.component.CustomPlayer;
import com.galralia.android.data.DataManager;
import com.galralia.android.event.onErrorPlayerListener;
import com.galralia.android.util.Configuration;
import com.galralia.android.util.MyConnectivityManagerListener;
import com.galralia.android.util.Settings;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LockScreenActivity extends Activity implements View.OnClickListener,
        CustomPlayer.onInfoTrackListener, onErrorPlayerListener,
        MyConnectivityManagerListener.ConnectivityListener {

    public static final String IS_LOCKSCREEN = "lockscreen";
    private ImageView waiting;
    private TextView txHour;
    private TextView txDay;
    /**
     * Full wake lock created only in lockScreen, so it stays null when the keyguard was not
     * showing; onStop releases it.
     */
    private PowerManager.WakeLock wlock;
    /**
     * Volumes read by initAudio before they are overwritten and written back by refreshAudio.
     */
    private int oldVolumeMusic;
    private int oldVolumeAlarm;
    private ImageView cover;
    private TextView title;
    private TextView artist;
    private Settings settings;
    public DeezerConnect deezerConnect;
    private CustomPlayer customPlayer;
    private Handler mHandler;
    private RelativeLayout relativeInfo;
    private MyConnectivityManagerListener connectivityHelper;

    private Timer timerVolume;
    private int currentVolume = 0;
    private TimerTask timerTaskVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch from the recent-tasks list starts SplashScreen and finishes this activity,
        // though the rest of this method still runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            startActivity(new Intent(this, SplashScreen.class));
            finish();
        }

        // onConnectivityChange switches to the default sound on DISCONNECTED; listening stops in
        // onStop and again in onDestroy.
        connectivityHelper = new MyConnectivityManagerListener(this);
        connectivityHelper.addListener(this);
        connectivityHelper.startListening(this);

        settings = new Settings(this);
        // The session is restored before initViews passes deezerConnect to CustomPlayer and before
        // onStart checks isSessionValid.
        deezerConnect = new DeezerConnect(this, Configuration.DEEZE_KEY_API);
        SessionStore sessionStore = new SessionStore();
        sessionStore.restore(deezerConnect, this);

        mHandler = new Handler();
        // Must follow the Settings construction because initAudio reads settings.getVolume().
        this.initAudio();
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // lockScreen calls requestWindowFeature, which has to happen before setContentView below.
        if (myKM.inKeyguardRestrictedInputMode()) {
            lockScreen();
        }

        setContentView(R.layout.lock_alarm);

        initViews();

        DataManager.initInstance(this);
        try {
            // Alarms are loaded only when the list is empty, so a DataManager that already holds
            // alarms keeps them; load errors are only printed.
            if (DataManager.getInstance().getAlarms().size() == 0) {
                DataManager.getInstance().loadAlarms();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {

        // A player that is already playing, as when the activity restarts after onStop, is not
        // started again; vibrate(true) gives a single 2000 ms pulse.
        if (!customPlayer.isPlaying()) {
            this.vibrate(true);
            // Without a valid session the default wake type falls back to the default sound
            if (deezerConnect
                    .isSessionValid() || settings.getWakeType() != 0) {
                // If play throws, the track views are hidden and the default sound plays instead;
                // an error from that fallback is only printed.
                try {
                    customPlayer.play();

                } catch (Exception e) {

                    try {
                        hideViewPlayer();
                        customPlayer.playDefaultSound();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    e.printStackTrace();

                }
            } else {
                // Only this branch calls manageVolume before the default sound.
                hideViewPlayer();
                customPlayer.manageVolume();
                customPlayer.playDefaultSound();
            }
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds DataManager if its instance is null by the time the activity resumes.
        if (DataManager.getInstance() == null)
            DataManager.initInstance(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Reached through the super call in dispatchKeyEvent, after that method has already
        // stopped and released the player on the same key-down.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                customPlayer.stop();
                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {

        // Checked with isHeld because releasing a wake lock that is not held throws.
        if (wlock != null)
            if (wlock.isHeld()) {
                wlock.release();
            }

        if (connectivityHelper != null)
            connectivityHelper.stopListening();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stop comes before release, and refreshAudio restores the volumes saved in onCreate.
        customPlayer.stop();
        customPlayer.release();
        this.refreshAudio();

        if (connectivityHelper != null)
            connectivityHelper.stopListening();


        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Stop reschedules the alarms before the player stops and the activity finishes, and
            // restores the volumes right away.
            case R.id.lockscreen_stop:
                if (DataManager.getInstance() == null)
                    DataManager.initInstance(this);

                DataManager.getInstance().schelduleAlarms();
                customPlayer.stop();
                this.refreshAudio();
                finish();
                break;
            // Repeat leaves volume restoration to onDestroy after finish.
            case R.id.lockscreen_repeat:
                customPlayer.stop();
                repeat();
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Must run after setContentView and after deezerConnect exists, since CustomPlayer is built
     * from it; onStart needs customPlayer to be non-null.
     */
    public void initViews() {

        waiting = (ImageView) findViewById(R.id.lockscreen_waiting_view);
        // The spinner rotates endlessly at constant speed until hideViewPlayer clears its
        // animation.
        Animation rotation = AnimationUtils.loadAnimation(this,
                R.anim.waiting_animation);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        waiting.startAnimation(rotation);

        Button stopAlarm = (Button) findViewById(R.id.lockscreen_stop);
        stopAlarm.setOnClickListener(this);

        Button repeat = (Button) findViewById(R.id.lockscreen_repeat);
        repeat.setOnClickListener(this);

        cover = (ImageView) findViewById(R.id.lockscreen_cover);
        // Clicks on the cover reach onClick, which has no case for this id, so they fall to
        // default.
        cover.setOnClickListener(this);

        title = (TextView) findViewById(R.id.lockscreen_title);
        artist = (TextView) findViewById(R.id.lockscreen_artist);

        relativeInfo = (RelativeLayout) findViewById(R.id.relative_info);

        // The spinner and track listener are attached before init().
        customPlayer = new CustomPlayer(this, deezerConnect, getApplication());
        customPlayer.setWaiting(waiting);
        customPlayer.setOnInfoTrackListener(this);
        customPlayer.init();

        // Both use the default locale; the hour shows 24-hour time such as 07:05, and the day
        // shows abbreviated weekday, day number and month, upper-cased. Both are set once and not
        // updated.
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdfDay = new SimpleDateFormat("EEE d MMM");

        this.txDay = (TextView) findViewById(R.id.lockscreen_current_day);
        this.txDay.setText(sdfDay.format(new Date()).toUpperCase());

        this.txHour = (TextView) findViewById(R.id.lockscreen_current_hour);
        this.txHour.setText(sdfHour.format(new Date()));
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only key-down is handled: back stops and releases the player and reschedules alarms,
        // then the normal dispatch goes on to onKeyDown.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    customPlayer.stop();
                    customPlayer.release();
                    DataManager.getInstance().schelduleAlarms();
                    break;

                default:
                    break;
            }

        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Writes back the volumes saved by initAudio; flag 0 shows no volume UI and plays no sound.
     */
    public void refreshAudio() {
        AudioManager audioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolumeMusic,
                0);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, oldVolumeAlarm,
                0);

    }

    /**
     * Does nothing unless vibration is enabled. true gives one 2000 ms buzz. false plays the
     * pattern once (repeat -1): off 0, on 1000, off 500, on 1000, off 2000 ms.
     */
    public void vibrate(boolean continuous) {
        if (settings.getVibreur()) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (!continuous) {
                long[] pattern = {0, 1000, 500, 1000, 2000};
                v.vibrate(pattern, -1);
            } else {
                v.vibrate(2000);
            }
        }
    }

    /**
     * Saves both stream volumes before overwriting them with the same configured volume.
     */
    public void initAudio() {
        AudioManager audioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        oldVolumeMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        oldVolumeAlarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                settings.getVolume(), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                settings.getVolume(), 0);
    }

    public void lockScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The mask equals the flags, so only these three bits change: dismiss the keyguard, show
        // over the lock screen and turn the screen on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock stays held until onStop releases it.
        wlock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        wlock.acquire();

    }

    public void repeat() {

        // Now plus settings.getRepeat() minutes, e.g. 10 at 07:00 gives 07:10; it is used only for
        // the notification, since repeatAlarm takes no time.
        final Calendar wakUp = Calendar.getInstance();
        wakUp.add(Calendar.MINUTE, settings.getRepeat());

        DataManager.getInstance().cancelAlarm();
        DataManager.getInstance().repeatAlarm();

        if (settings.getNotification())
            DataManager.getInstance().displayNotification(wakUp);
    }

    @Override
    public void onPlay() {
        // The track panel appears once playback starts; hideViewPlayer hides it again.
        relativeInfo.setVisibility(View.VISIBLE);

    }

    @Override
    public void onInfoTrackChange(String title, String artist, String cover) {

        this.title.setText(title);
        this.artist.setText(artist);
        // Picasso loads the cover URL asynchronously into the image view.
        Picasso.with(this).load(cover).into(this.cover);

    }

    private void hideViewPlayer() {

        // Hides the track panel and spinner and clears the spinner animation so it stops rotating.
        relativeInfo.setVisibility(View.GONE);

        waiting.setVisibility(View.GONE);
        waiting.setAnimation(null);

    }

    @Override
    public void onErroDefault(Exception e) {
        // Each of the four error callbacks does the same thing: hide the player views and play the
        // default sound.
        hideViewPlayer();
        customPlayer.playDefaultSound();

    }

    @Override
    public void onErrorAuth() {
        hideViewPlayer();
        customPlayer.playDefaultSound();
    }

    @Override
    public void onErrorTooManyPlayersExceptions(Exception e) {
        hideViewPlayer();
        customPlayer.playDefaultSound();

    }

    @Override
    public void onErrorPlayDefault() {
        hideViewPlayer();
        customPlayer.playDefaultSound();
    }

    @Override
    public void onConnectivityChange(MyConnectivityManagerListener.STATE state) {
        // Only DISCONNECTED is handled, and the player views stay visible; reconnecting does not
        // restart the stream.
        if (state == MyConnectivityManagerListener.STATE.DISCONNECTED) {
            customPlayer.playDefaultSound();
        }
    }

}
