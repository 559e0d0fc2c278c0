package com.syrotro.gcloud.msdk.popup.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseableUtils {

    /**
     * Closes each non-null stream. Every one is tried; the first failure is thrown afterwards.
     */
    public static void closeIO(Closeable... closeables) throws IOException {
        IOException first = null;
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                if (first == null) {
                    first = e;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }
}
