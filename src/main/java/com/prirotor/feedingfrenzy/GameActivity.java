/*
 * Hosts a playable game. onCreate wires a GameManager to a GameSurfaceCallback, the shared bitmap
 * cache and the fish table, and registers this activity as the manager's callback. Touch events on
 * the surface are turned into action codes and forwarded to the manager. Each GameCallback method
 * posts a small Runnable to a main-looper handler, so the HUD and the result dialog are touched
 * only on the main thread. The dialog's buttons return to the menu, restart the stage or start the
 * next one, and each win may raise the unlocked stage saved through GameSettings.
 */
package com.prirotor.feedingfrenzy;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirotor.feedingfrenzy.game.GameCallback;
import com.prirotor.feedingfrenzy.game.GameManager;

public class GameActivity extends Activity implements View.OnClickListener, View.OnTouchListener, GameCallback {

    private GameManager     controller;
    private GameSurfaceCallback     surfaceCallback;
    private Dialog resultDialog;
    private GameSettings settings;
    private int pointerIndex;

    ProgressBar progressBar;
    TextView    stageText;
    View        progressLayout;

    private Handler handler;

    /**
     * Reuses the single dialog built in onCreate. A win shows Next stage and hides Restart, a loss
     * does the reverse, and Back is always shown. Listeners are set again on every call, and all
     * of them point at onClick.
     */
    final void showResultDialog(boolean won)
    {
        Dialog dialog = resultDialog;
        ((TextView)dialog.findViewById(R.id.message)).setText(won?R.string.tips_win:R.string.tips_gameover);

        View button = dialog.findViewById(R.id.button_back);
        button.setOnClickListener(this);

        button = dialog.findViewById(R.id.button_restart);
        button.setVisibility(won? View.GONE:View.VISIBLE);
        button.setOnClickListener(this);

        button = dialog.findViewById(R.id.button_nextstage);
        button.setVisibility(won? View.VISIBLE:View.GONE);
        button.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onProgress(float progress) {
        Log.d("GameActivity", "progress: " + progress);
        // Posted rather than applied here, so the progress bar is only changed on the main thread.
        handler.post(new ProgressRunnable(this, progress));
    }

    @Override
    public void onStageChanged(int stage) {
        handler.post(new StageTextRunnable(this, stage));
    }

    @Override
    public void onStageFinished(boolean won) {
        Log.d("GameActivity", "win: " + won);
        if (won) {
            int stageIndex = controller.getStageIndex();
            // The saved stage only rises: winning index 2 with 2 saved stores 3, while replaying
            // index 0 with 3 saved leaves it unchanged.
            if (stageIndex >= settings.getStage()) {
                settings.setStage(stageIndex + 1);
            }
        }
        // The 300 ms delay holds the result dialog back briefly after the stage ends.
        handler.postDelayed(new ResultRunnable(this, won), 300);
    }

    @Override
    public void setHudVisible(boolean visible) {
        handler.post(new ProgressLayoutRunnable(this, visible));
    }

    @Override
    public void onClick(View v) {
        // Each button dismisses the dialog first, then acts on the index of the stage just played;
        // restart replays it and next stage adds one, e.g. 4 becomes 5.
        resultDialog.dismiss();
        int stageIndex = controller.getStageIndex();
        switch (v.getId())
        {
            case R.id.button_back:
                progressLayout.setVisibility(View.GONE);
                controller.showMenu();
                break;
            case R.id.button_restart:
                controller.startStageByIndex(stageIndex);
                break;
            case R.id.button_nextstage:
                controller.startStageByIndex(stageIndex + 1);
                break;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        setContentView(R.layout.game);

        Window window = getWindow();
        // Keeps the screen on while this activity's window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        ;
        surfaceCallback = new GameSurfaceCallback();
        // False here; the wallpaper engine builds its manager with true.
        controller = new GameManager(this, false);

        FeedingFreenzyApplication application
                = (FeedingFreenzyApplication) getApplication();

        controller.setSceneController(surfaceCallback);
        controller.setBitmapCache(application.getImageCache());
        controller.setFishTable(application.getFishTable());
        controller.setCallback(this);
        // init runs only after the scene controller, cache, fish table and callback are set.
        controller.init();

        // Only the activity registers a action listener; the render thread calls it for each
        // enabled action every frame.
        surfaceCallback.setActionListener(controller);
        // Size changes reach the manager from surfaceChanged before the render thread is given the
        // new holder.
        surfaceCallback.setSizeListener(controller);

        settings = GameSettings.getInstance(this);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.game_surface);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(surfaceCallback);
        surfaceView.setOnTouchListener(this);
        progressBar = (ProgressBar) findViewById(R.id.game_progress);
        stageText = (TextView) findViewById(R.id.game_stage);
        progressLayout = findViewById(R.id.progress_layout);

        resultDialog = new Dialog(this, R.style.DialogTheme);
        resultDialog.setContentView(R.layout.gameover);
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.setCancelable(false);
        // Main-looper handler that every GameCallback method posts its UI work through.
        handler = new Handler(getMainLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // action codes passed on: 1 down, 2 move, 3 up or cancel
        int action;
        // Other actions, such as a second pointer going down or up, are consumed without being
        // forwarded.
        switch (event.getActionMasked()) {
            default:
                return true;
            case MotionEvent.ACTION_DOWN:
                pointerIndex = event.getActionIndex();
                action = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                action = 2;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                action = 3;
                break;
        }
        // Coordinates always come from pointer index 0, whichever pointer triggered the event.
        int x = (int) event.getX(0);
        int y = (int) event.getY(0);
        controller.dispatchTouch(action, x, y);
        // Returning true consumes the gesture, so later move and up events keep arriving.
        return true;
    }
}
