/*
 * Lazily created singleton that reads and writes the unlocked stage index and a music flag in a
 * private SharedPreferences file, committing each write synchronously. The context given to the
 * first getInstance call is kept for every later lookup, and contexts passed later are ignored.
 */
package com.prirotor.feedingfrenzy;

import android.content.Context;
import android.content.SharedPreferences;

public class GameSettings {


    private Context context;

    private GameSettings(Context context)
    {
        this.context = context;
    }

    private static GameSettings instance;

    public static GameSettings getInstance(Context context)
    {
        if (instance == null )
            instance = new GameSettings(context);
        return instance;
    }

    private SharedPreferences getPreferences()
    {
        return context.getSharedPreferences("game_data", Context.MODE_PRIVATE);
    }

    public int getStage()
    {
        // Returns stage 0 when nothing is stored yet.
        return getPreferences().getInt("stage", 0);
    }

    public void setStage(int stageIndex)
    {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("stage", stageIndex);
        editor.commit();
    }

    public void setMusicOn(boolean isOn)
    {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("music_on", isOn);
        editor.commit();
    }

    public boolean isMusicOn()
    {
        // Music counts as on until it is first switched off.
        return getPreferences().getBoolean("music_on", true);
    }
}
