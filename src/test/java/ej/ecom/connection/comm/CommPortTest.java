/*
 * Checks the ports the registry lists: the two static ports at start-up, opening from a listed
 * port, its descriptor, and a port plugged and unplugged while running.
 */
package ej.ecom.connection.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ej.ecom.HardwareDescriptor;
import ej.ecom.io.CommConnection;
import ej.ecom.io.CommPort;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

import uart.UartPorts;

public class CommPortTest {

    @After
    public void reclaim() {
        Board.reclaimAll();
    }

    @Test
    public void startUpRegistersTheStaticPorts() {
        Set<String> names = new TreeSet<>();
        for (CommPort port : Board.ports()) {
            names.add(port.getName());
        }
        // Static ports are listed by their com ids, not by their UART names.
        assertEquals(Set.of("com0", "com1"), names);
    }

    @Test
    public void opensAConnectionFromAListedPort() throws IOException {
        // openConnection takes the options without the "comm:" prefix; track lets the reclaim
        // after the test free it.
        CommConnection connection = Board.track(Board.port("com1").openConnection("baudrate=19200"));
        assertEquals(19200, connection.getBaudrate());
        connection.openOutputStream().write(42);
        assertEquals(42, connection.openInputStream().read());
    }

    @Test
    public void descriptorGivesThePortsNameAndRate() throws IOException {
        Board.open("comm:com0;baudrate=38400");
        HardwareDescriptor<?> descriptor = Board.port("com0").getDescriptor();
        assertEquals("comm", descriptor.getName());
        // The descriptor keeps the hardware name UART0 behind com0 and the rate the connection
        // opened with.
        assertArrayEquals(new String[] { "name", "baudrate" }, descriptor.getPropertyNames());
        assertArrayEquals(new String[] { "UART0", "38400" }, descriptor.getPropertyValues());
    }

    @Test
    public void portsComeAndGoWhileRunning() throws Exception {
        UartPorts.plug("USB0");
        // The plugged port shows up in the listing later, hence the polling; unlike static ports
        // it keeps its hardware name.
        CommPort usb = Board.waitFor("USB0", true);
        CommConnection connection = Board.track(usb.openConnection("baudrate=9600"));
        assertEquals(9600, connection.getBaudrate());
        connection.close();

        UartPorts.unplug("USB0");
        Board.waitFor("USB0", false);
        // Once unregistered, the kept port object has no properties and reports the name UNKNOWN.
        assertEquals(0, usb.getDescriptor().getPropertyNames().length);
        assertEquals("UNKNOWN", usb.getName());
    }
}
