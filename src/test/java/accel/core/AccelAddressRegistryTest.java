/*
 * Checks AccelAddressRegistry's address rules and that queued addresses are copied into a
 * ConfigStore. Ports 0 and 65536 fail while 65535 passes. A null protocol fails, and so does a
 * host containing a space or a slash.
 */
package accel.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import config.ConfigStore;

@RunWith(RobolectricTestRunner.class)
public class AccelAddressRegistryTest {

    @Test
    public void badAddressesAreRefusedAndGoodOnesAppliedOnce() {
        assertFalse(AccelAddressRegistry.isValidAddress("udp", "1.2.3.4", 0));
        assertFalse(AccelAddressRegistry.isValidAddress("udp", "1.2.3.4", 65536));
        assertFalse(AccelAddressRegistry.isValidAddress(null, "1.2.3.4", 80));
        assertFalse(AccelAddressRegistry.isValidAddress("udp", "bad host/", 80));
        assertTrue(AccelAddressRegistry.isValidAddress("udp", "game.example", 65535));

        // The upper-case protocol comes out as tcp in the store, and the entry with port -1 never
        // reaches the store.
        AccelAddressRegistry.addAccelAddress2("TCP", "1.2.3.4", 443);
        AccelAddressRegistry.addAccelAddress2("udp", "game.example", 9000);
        AccelAddressRegistry.addAccelAddress2("udp", "1.2.3.4", -1);
        ConfigStore store = new ConfigStore();
        AccelAddressRegistry.applyAddresses(store);
        // Applying a second time must not add the two addresses again: the list still holds each
        // of them once.
        AccelAddressRegistry.applyAddresses(store);
        assertEquals(Arrays.asList("tcp://1.2.3.4:443", "udp://game.example:9000"), store.getAddresses());
    }
}
