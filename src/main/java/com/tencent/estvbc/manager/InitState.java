/*
 * Three init states; curState is volatile, so a change made on one thread is seen by the others.
 */
package com.tencent.estvbc.manager;

/**
 * The SDK's one init state.
 */
public class InitState {
    public static final int UNINITIALIZED = 0;
    public static final int INITIALIZING = 1;
    public static final int INITIALIZED = 2;

    public static volatile int curState = UNINITIALIZED;
}
