package config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The accelerator's settings: the game's server addresses that it accelerates.
 */
public class ConfigStore {
    /**
     * A copy-on-write list lets readers iterate while another thread adds.
     */
    private final List<String> addresses = new CopyOnWriteArrayList<String>();

    /** protocol is 1 for UDP and 2 for TCP. */
    public void addAddress(int protocol, String host, int port) {
        addresses.add((protocol == 2 ? "tcp" : "udp") + "://" + host + ":" + port);
    }

    public List<String> getAddresses() {
        return addresses;
    }
}
