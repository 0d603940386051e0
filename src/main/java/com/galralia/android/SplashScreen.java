/*
 * Shows a spinning indicator while alarms load into DataManager on a background AsyncTask, then
 * opens DemoActivity when the launch setting is 0 and DeezFragmentActivity otherwise. The screen
 * waits for two events: the splashTime delay ending, when MyRunnable sets launchSplash, and the
 * load finishing, when LoadData sets dataLoad. Whichever comes second starts the next activity. If
 * a DataManager already exists, the splash is skipped, and back cancels the load, the timer and
 * DataManager.
 */
package com.galralia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.galralia.android.data.DataManager;
import com.galralia.android.util.Settings;

import java.io.IOException;

public class SplashScreen extends Activity {

    /**
     * Set by MyRunnable and LoadData.onPostExecute, which both run on the main thread.
     */
    protected boolean launchSplash = false;
    protected boolean dataLoad = false;
    /**
     * Minimum display time in milliseconds.
     */
    protected int splashTime = 2000;
    private ImageView progressBar;
    private Settings settings;
    private Animation rotation;
    private LoadData loadData;
    private MyRunnable runnableTask;
    private Handler mHandler;

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        settings = new Settings(this);

        progressBar = (ImageView) findViewById(R.id.splascreen_progress);

        rotation = AnimationUtils.loadAnimation(this, R.anim.waiting_animation);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);

        mHandler = new Handler();
        runnableTask = new MyRunnable();

        // A null instance means alarms are not loaded yet; otherwise the app opens directly.
        if (DataManager.getInstance() == null) {

            DataManager.initInstance(this);

            loadData = new LoadData();

            // From Honeycomb on, the thread-pool executor keeps the load from waiting behind other
            // tasks on the serial default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                loadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            else
                loadData.execute((Void[]) null);

            // The delay runs alongside the load. A 500 ms load leaves at 2000 ms from MyRunnable,
            // and a 3000 ms load leaves at 3000 ms from onPostExecute.
            mHandler.postDelayed(runnableTask, splashTime);

        } else {
            Intent i = new Intent(this, DeezFragmentActivity.class);
            startActivity(i);
            this.finish();

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back cancels the load, releases DataManager, removes the pending runnable
                    // and marks it killed in case it already ran. The nulled fields then make
                    // onDestroy skip its own cleanup.
                    loadData.cancel(true);
                    DataManager.getInstance().onDestroy();

                    mHandler.removeCallbacks(runnableTask);
                    runnableTask.killRunnable();

                    mHandler = null;
                    loadData = null;
                    runnableTask = null;
                    finish();

                    break;
                default:
                    break;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loadData is null after back handling or the skipped-splash path, so this runs only for
        // other destructions.
        if (loadData != null) {
            loadData.cancel(true);
            loadData = null;
            // A load cut short, as by a rotation, releases the DataManager, so the recreated
            // splash loads the alarms again.
            if (!dataLoad)
                DataManager.getInstance().onDestroy();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    public class MyRunnable implements Runnable {

        /**
         * Checked in run so that a callback arriving after killRunnable does nothing.
         */
        private boolean killMe = false;

        private MyRunnable() {
            killMe = false;
        }

        @Override
        public void run() {
            if (!killMe) {
                launchSplash = true;

                // If loading is still running, nothing happens here; onPostExecute starts the next
                // activity because launchSplash is now true.
                if (dataLoad) {

                    Intent i;
                    if (settings.getApplicationlaunch() == 0) {
                        i = new Intent(SplashScreen.this, DemoActivity.class);
                    } else {
                        i = new Intent(SplashScreen.this, DeezFragmentActivity.class);
                    }
                    startActivity(i);

                    progressBar.setVisibility(View.GONE);
                    progressBar.setAnimation(null);
                    finish();

                }
            }
        }

        private void killRunnable() {

            killMe = true;
        }
    }

    private class LoadData extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background load starts.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startAnimation(rotation);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Errors are only printed; onPostExecute still sets dataLoad and the app continues
                // with whatever loaded.
                DataManager.getInstance().loadAlarms();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressBar.setVisibility(View.GONE);

            dataLoad = true;

            // When launchSplash is false, the delay is still pending and MyRunnable starts the
            // activity later; this path also turns off the transition animation.
            if (launchSplash) {
                Intent i;
                if (settings.getApplicationlaunch() == 0) {
                    i = new Intent(SplashScreen.this, DemoActivity.class);
                } else {
                    i = new Intent(SplashScreen.this, DeezFragmentActivity.class);
                }
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                progressBar.setVisibility(View.GONE);
                progressBar.setAnimation(null);
                finish();

            }
        }
    }


}
