/*
 * Main menu activity. onCreate wires the four menu buttons, starts the bitmap preload with itself
 * as listener, and inflates a splash view. When preloading finishes, onPreloadComplete schedules
 * SplashRemover so that the splash stays up for at least two seconds from startTime. The settings
 * and about dialogs are built fresh on every click, with small listener classes that save the
 * music flag or dismiss the dialog.
 */
package com.prirotor.feedingfrenzy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;

public class Launcher extends Activity implements View.OnClickListener, PreloadListener {

    private long startTime;

    /**
     * The checkbox starts from the stored music flag, and each toggle is written straight to
     * preferences; the return button only dismisses the dialog.
     */
    private void showSettingsDialog() {
        Dialog settingsDialog = new Dialog(this, R.style.DialogTheme);
        settingsDialog.setContentView(R.layout.settings);
        GameSettings settings = GameSettings.getInstance(this);
        CompoundButton button = (CompoundButton) settingsDialog.findViewById(R.id.button_music_on);
        button.setChecked(settings.isMusicOn());
        button.setOnCheckedChangeListener(new MusicToggleListener(this, settings));
        settingsDialog.findViewById(R.id.button_music_return).setOnClickListener(new
                                                                                        MusicCloseListener(this,
                                                                                                           settingsDialog));

        settingsDialog.show();
    }

    private void showAboutDialog() {
        Dialog aboutDialog = new Dialog(this, R.style.DialogTheme);
        aboutDialog.setContentView(R.layout.about);
        aboutDialog.findViewById(R.id.button_ok).setOnClickListener(new AboutCloseListener(this,
                                                                                            aboutDialog));

        aboutDialog.show();
    }

    @Override
    public void onPreloadComplete() {
        // StagePreloader calls this on its own thread, so the splash removal is posted to a
        // handler on the main looper.
        Handler mainHandler = new Handler(getMainLooper());
        long splashTime = 2000L;
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        // The splash stays up for whatever remains of the two seconds: 500 ms elapsed gives a 1500
        // ms delay, and 2500 ms elapsed clamps to 0.
        long delay = Math.max(0, splashTime - elapsed);
        mainHandler.postDelayed(new SplashRemover(this), delay);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.button_play:
                // Play opens GameActivity on top of the menu, which stays in the back stack.
                Intent intent = new Intent();
                intent.setClass(this, GameActivity.class);
                startActivity(intent);
                break;
            case R.id.button_quit:
                // Quit only finishes this activity.
                finish();
                break;
            case R.id.button_settings:
                showSettingsDialog();
                break;
            case R.id.button_about:
                showAboutDialog();
                break;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.main);

        findViewById(R.id.button_play).setOnClickListener(this);
        findViewById(R.id.button_quit).setOnClickListener(this);
        findViewById(R.id.button_settings).setOnClickListener(this);
        findViewById(R.id.button_about).setOnClickListener(this);

        FeedingFreenzyApplication app = (FeedingFreenzyApplication) getApplication();
        // startTime is set before preloading starts, since a warm cache can finish it at once;
        // preloading starts before the splash is inflated.
        startTime = SystemClock.elapsedRealtime();
        app.startPreload(this);
        ((ViewStub) findViewById(R.id.stub_splash)).inflate();
    }

}
