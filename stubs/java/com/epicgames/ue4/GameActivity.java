package com.epicgames.ue4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UE4 engine's GameActivity, which is outside this project: a plain screen that
 * shows that the game is running. It has the members that the app's SDK code uses.
 */
public class GameActivity extends Activity {
    private static GameActivity current;
    /** The broadcast SDK's messages that reached the game, as "version: json". */
    public static final List<String> bcSDKMessages = new CopyOnWriteArrayList<String>();

    /** Where the engine receives the broadcast SDK's messages. */
    public static void nativeBcSDKCallback(int version, String json) {
        bcSDKMessages.add(version + ": " + json);
    }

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
