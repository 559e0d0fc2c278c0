package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's Java bridge (outside this project): keeps each message sent to
 * the game, as "object.method: message".
 */
public class UnityPlayer {
    public static final List<String> messages = new CopyOnWriteArrayList<String>();

    /**
     * Only records it, unlike Unity, which delivers it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(gameObject + "." + method + ": " + message);
    }
}
