/*
 * Collects accelerator addresses in a static pending list and later copies them into a
 * ConfigStore. addAccelAddress2 validates the protocol, host and port, maps the protocol to a
 * numeric type and queues the entry. applyAddresses pushes every queued entry to the store and
 * then drops the list, so later additions wait for the next apply. Both public mutators
 * synchronize on the class, which guards the shared list.
 */
package accel.core;

import android.util.Log;

import config.ConfigStore;
import network.UrlParser;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccelAddressRegistry {

    private static List<AccelAddress> pendingAddresses;

    public static int getProtocolType( String protocol)
    {
        // Case-insensitive: "tcp" or "TCP" gives 2, and any other protocol string gives 1.
        return "tcp".compareToIgnoreCase(protocol) != 0 ? 1 : 2;
    }


    private static void clearPending() {
        if (pendingAddresses != null) {
            pendingAddresses.clear();
            pendingAddresses = null;
        }
    }

    public static synchronized void applyAddresses(ConfigStore cfgStore) {
        // Nothing was queued since the last apply, so the store is left untouched.
        if (pendingAddresses == null) {
            return;
        }
        for (AccelAddress entry : pendingAddresses) {
            cfgStore.addAddress(entry.protocol, entry.host, entry.port);
        }
        // Clearing after the copy means a second apply without new additions does nothing.
        clearPending();
    }

    public static boolean isValidAddress(String protocol, String host, int port) {
        // Port must lie in 1–65535. A null protocol, or a host that UrlParser.parse returns null
        // for, also fails. Each rejection logs the same warning.
        if (port > 0 && port < 65536) {
            if (protocol == null) {
                Log.w("AccelGame", "Incorrect arguments of addAccelAddress()");
                return false;
            }
            if (UrlParser.parse(host) == null) {
                Log.w("AccelGame", "Incorrect arguments of addAccelAddress()");
                return false;
            }
            return true;
        }
        Log.w("AccelGame", "Incorrect arguments of addAccelAddress()");
        return false;
    }

    public static synchronized void addAccelAddress2(String protocol, String host, int port) {
        // The list is created even if this entry is then rejected, so a later apply may run over
        // an empty list.
        if (pendingAddresses == null) {
            pendingAddresses = new CopyOnWriteArrayList<AccelAddress>();
        }
        if (isValidAddress(protocol, host, port)) {
            AccelAddress addr = new AccelAddress(getProtocolType(protocol), host, port);
            pendingAddresses.add(addr);
        }
    }

    private static class AccelAddress {
        public int protocol;
        public String host;
        public int port;

        AccelAddress(int protocol, String host, int port) {
            this.protocol = protocol;
            this.host = host;
            this.port = port;
        }
    }
}
