/*
 * Two codes for whether a broadcast is running: 0 for none, 1 for live.
 */
package com.tencent.estvbc.manager;

public class BroadcastingState {
    public static final int UNBROADCASTED = 0;
    public static final int BROADCASTING = 1;
}
