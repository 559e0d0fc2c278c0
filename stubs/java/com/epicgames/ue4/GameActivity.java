package com.epicgames.ue4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the UE4 engine's GameActivity, which is outside this project: a plain screen that
 * shows that the game is running. It has the members that the app's SDK code uses.
 */
public class GameActivity extends Activity {
    public static Object Log_2 = "UE4";
    private static GameActivity current;

    public static Activity getActivity() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        TextView text = new TextView(this);
        text.setText("Game (UE4 engine stand-in)");
        text.setTextSize(24);
        setContentView(text);
    }
}
