package com.syrotro.gcloud.msdk.pixui.core.tools;

/**
 * The method ids that Java and the scripts share.
 */
public class JSMessageDefine {

    public enum LifeCycleMethod {
        onActivityCreated(1),
        onActivityDestroyed(2),
        onActivityPaused(3),
        onActivityResult(4),
        onActivityResumed(5),
        onActivitySaveInstanceState(6),
        onActivityStarted(7),
        onActivityStopped(8),
        onCreate(9),
        onNewIntent(10),
        onReceiveIntent(11),
        onRequestPermissionsResult(12);

        private final long value;

        LifeCycleMethod(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum SensitiveMethod {
        setCollectSensitiveInfo(1),
        setCouldCollectSensitiveInfo(2),
        setSensitiveInfo(3);

        private final int value;

        SensitiveMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
