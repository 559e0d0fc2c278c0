/*
 * Chooses one of two Payload implementations that supply script bytes, gray-script bytes and node
 * info from a DownloaderHub. The sync variant starts its downloads at construction and gives each
 * one a DataSignal that the download's ready listener sets. Its getters poll every 100 ms until
 * the matching signal is set, then read that downloader through the hub. A background task forces
 * all three signals ready after one second, so a download that never completes cannot block a
 * getter for long once that task runs. The default variant returns the hub's default values
 * without waiting.
 */
package accel.core;

import android.util.Log;

import log.Logger2;
import task.TaskRunner;

public abstract class AccelDataProviderFactory {
    /**
     * true gives the blocking SyncAccelDataProvider; false gives DefaultAccelDataProvider.
     */
    public static Payload create(boolean sync, DownloaderHub hub) {
        return sync ? new SyncAccelDataProvider(hub) : new DefaultAccelDataProvider(hub);
    }

    public static class SyncAccelDataProvider extends Payload {

        private final ScriptDownloader scriptDownloader;
        /**
         * Not final because it is assigned only when GrayGate is enabled; it stays null otherwise.
         */
        private GrayConfigLoader grayScriptDownloader;
        private final NodeDownloader nodeDownloader;


        private final DataSignal scriptSignal;
        private final DataSignal grayScriptSignal;
        private final DataSignal nodeSignal;

        SyncAccelDataProvider(DownloaderHub hub) {
            super(hub);
            scriptSignal = new DataSignal();
            grayScriptSignal = new DataSignal();
            nodeSignal = new DataSignal();

            Log.d("AccelData", "create : SyncAccelDataProvideStrategy");
            scriptDownloader = hub.createScriptDownloader(new DataDownloader.DataReadyListener() {
                @Override
                public void onReady() {
                    scriptSignal.setReady();
                    Log.d("AccelData", "Sync data strategy, script info downloading completed, set data ready");
                }
            });
            Log.d("AccelData", "Sync data strategy, start script info download");

            // When gray scripts are disabled, the signal is set at once so no getter waits on a
            // download that never starts.
            if (GrayGate.isEnabled()) {

                grayScriptDownloader = hub.createGrayScriptDownloader(new DataDownloader.DataReadyListener() {
                    @Override
                    public void onReady() {
                        grayScriptSignal.setReady();
                        Log.d("AccelData", "Sync data strategy, gray script info downloading completed, set data ready");
                    }
                });
                Logger2.debug("AccelData", "Sync data strategy, start gray script info download");
            } else {
                grayScriptSignal.setReady();
                Logger2.debug("AccelData", "Sync data strategy, gray script not need download,set signal ready");
            }

            nodeDownloader = hub.createNodeDownloader(new DataDownloader.DataReadyListener() {
                @Override
                public void onReady() {
                    nodeSignal.setReady();
                    Log.d("AccelData", "SyncAccelDataProvideStrategy, node info downloading completed, set data ready");
                }
            });

            Log.d("AccelData", "SyncAccelDataProvideStrategy, start node info download");

            // After one second, any download still pending is treated as ready
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt only ends the wait early; the signals are still forced
                        // ready right after.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.d("AccelData", "Sync data strategy, wait for timeout, sleep interrupted");
                    }
                    forceSignalReady(scriptSignal, "script");
                    forceSignalReady(grayScriptSignal, "gray script");
                    forceSignalReady(nodeSignal, "accel nodes");
                }
            });
            Log.d("AccelData", "Sync data strategy, start timer");
        }

        /**
         * The loop ignores interrupts and logs them, so it returns only once ready is true, set
         * either by the listener or by the timeout task.
         */
        private static void waitForSignal(DataSignal signal) {
            while (!signal.ready) {
                try {
                    Log.d("AccelData", "Sync data strategy, wait for data, sleep for 100 ms");
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.d("AccelData", "Sync data strategy, SyncPortalInfoSignal, sleep interrupted");
                }
            }
        }

        /**
         * Signals already set by their listener are skipped, so the timeout message is logged only
         * for downloads that had not finished.
         */
        private void forceSignalReady(DataSignal signal, String targetName) {
            if (signal.ready) {
                return;
            }
            signal.setReady();
            Logger2.debug("AccelData", String.format("Sync data strategy, wait for %s download, timeout, set data ready", targetName));

        }

        @Override
        public byte[] getPayload() {
            // Checked before waiting: with gray scripts disabled this returns null immediately
            // instead of polling.
            if (grayScriptDownloader == null) {
                Logger2.error("AccelData", "Sync data strategy, get gray script info, grayScriptDownloader is null");
                return null;
            }
            Logger2.debug("AccelData", "Sync data strategy, get gray script info, wait for data");
            waitForSignal(grayScriptSignal);
            Logger2.debug("AccelData", "Sync data strategy, gray script info waiting finished, return data");
            return hub.readPayload(grayScriptDownloader);
        }

        @Override
        public NodeDownloader.NodeInfo getFormat() {
            Log.d("AccelData", "SyncAccelDataProvideStrategy, get node info, wait for data");

            waitForSignal(nodeSignal);
            Log.d("AccelData", "SyncAccelDataProvideStrategy, node info waiting finished, return data");

            return hub.readNodes(nodeDownloader);
        }

        @Override
        public byte[] getChecksum() {
            Log.d("AccelData", "Sync data strategy, get script info, wait for data");
            waitForSignal(scriptSignal);
            Log.d("AccelData", "Sync data strategy, script info waiting finished, return data");
            return hub.readPayload(scriptDownloader);
        }

        private static class DataSignal {
            /**
             * volatile so that a write from the listener or timer thread is seen by the thread
             * polling in waitForSignal.
             */
            private volatile boolean ready;

            private DataSignal() {
                this.ready = false;
            }

            private void setReady() {
                this.ready = true;
            }
        }

    }

    public static class DefaultAccelDataProvider extends Payload {
        DefaultAccelDataProvider(DownloaderHub hub) {
            super(hub);
            Log.d("AccelData", "create : DefaultAccelDataProvideStrategy");
        }

        @Override
        public byte[] getPayload() {
            // Returns the hub's default values at once, with no download or waiting.
            return hub.defaultPayload();
        }

        @Override
        public NodeDownloader.NodeInfo getFormat() {
            return hub.defaultNodes();
        }

        @Override
        public byte[] getChecksum() {
            return hub.defaultChecksum();
        }
    }
}
