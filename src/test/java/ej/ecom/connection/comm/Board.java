package ej.ecom.connection.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ej.ecom.DeviceManager;
import ej.ecom.io.CommConnection;
import ej.ecom.io.CommPort;
import ej.lang.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uart.UartPorts;

/**
 * The platform's part for the tests: the factory starts once per JVM, on a board whose static ports are
 * UART0 (com0) and UART1 (com1), with the registry pump enabled.
 */
final class Board {

    static final ConnectionFactory FACTORY;

    static {
        UartPorts.plug("UART0");
        UartPorts.plug("UART1");
        System.setProperty("com.is2t.ecom.comm.registryPump.enabled", "true");
        FACTORY = new ConnectionFactory();
    }

    /** The connections a test opened, reclaimed after it. */
    private static final List<CommConnection> OPENED = new ArrayList<>();

    static CommConnection open(String descriptor) throws IOException {
        return track(FACTORY.open(descriptor, 0, false));
    }

    /**
     * Takes Object because openConnection returns a plain Connection. Anything that is not a
     * CommConnection fails here with ClassCastException.
     */
    static CommConnection track(Object connection) {
        OPENED.add((CommConnection) connection);
        return (CommConnection) connection;
    }

    /**
     * Reclaims every tracked connection, closed ones included, then clears the list so the next
     * test starts with none.
     */
    static void reclaimAll() {
        for (CommConnection connection : OPENED) {
            ((Resource) connection).reclaim();
        }
        OPENED.clear();
    }

    static List<CommPort> ports() {
        List<CommPort> ports = new ArrayList<>();
        Iterator<CommPort> it = DeviceManager.list(CommPort.class);
        while (it.hasNext()) {
            ports.add(it.next());
        }
        return ports;
    }

    static CommPort port(String name) {
        for (CommPort port : ports()) {
            if (port.getName().equals(name)) {
                return port;
            }
        }
        return null;
    }

    /** Waits, five seconds at most, until the port is listed or not, as asked. */
    static CommPort waitFor(String name, boolean listed) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        CommPort port;
        // fail throws an AssertionError, which ends the loop once 5000 ms have passed.
        while (((port = port(name)) != null) != listed) {
            if (System.currentTimeMillis() > end) {
                fail(name + (listed ? " was not listed" : " stayed listed"));
            }
            Thread.sleep(10);
        }
        return port;
    }

    static void assertOpenFails(String descriptor, String message) {
        // The AssertionError from fail is not an IOException, so a successful open is reported and
        // not caught below.
        try {
            open(descriptor);
            fail("opened " + descriptor);
        } catch (IOException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
