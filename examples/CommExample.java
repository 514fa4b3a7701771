import ej.ecom.DeviceManager;
import ej.ecom.connection.comm.ConnectionFactory;
import ej.ecom.io.CommConnection;
import ej.ecom.io.CommPort;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Opens a COMM connection from a descriptor, sends a text through it and reads it back, then shows a port
 * coming and going. Arguments: the connection descriptor, and the text to send.
 */
public class CommExample {

    public static void main(String[] args) throws Exception {
        // The platform's part: a board with two ports, and the factory for "comm:" names.
        uart.UartPorts.plug("UART0");
        uart.UartPorts.plug("UART1");
        ConnectionFactory factory = new ConnectionFactory();

        // The application's part.
        listPorts();
        CommConnection connection;
        try {
            connection = (CommConnection) factory.open(args[0], 0, false);
        } catch (IOException e) {
            System.out.println(e.getMessage());
            System.exit(1);
            // Never reached, since System.exit does not return normally, but the compiler needs it
            // to treat connection as assigned below.
            return;
        }
        InputStream in = connection.openInputStream();
        OutputStream out = connection.openOutputStream();
        // getBytes and new String both use the platform default charset, so the echoed text
        // compares like for like.
        byte[] text = args[1].getBytes();
        out.write(text);
        out.flush();
        byte[] echo = new byte[text.length];
        // readFully blocks until all text.length bytes are back, where a single read could return
        // fewer.
        new DataInputStream(in).readFully(echo);
        System.out.println("echo at " + connection.getBaudrate() + " baud: " + new String(echo));

        // USB0 is plugged after start-up, so it is listed only some time later and has to be
        // polled for.
        uart.UartPorts.plug("USB0");
        CommPort usb = waitFor("USB0", true);
        System.out.println("plugged: " + usb.getName());
        usb.openConnection("baudrate=9600").close();
        uart.UartPorts.unplug("USB0");
        waitFor("USB0", false);
        System.out.println("unplugged: USB0");
        listPorts();

        in.close();
        out.close();
        connection.close();
        System.exit(0); // the registry pump never ends
    }

    private static void listPorts() {
        Iterator<CommPort> ports = DeviceManager.list(CommPort.class);
        while (ports.hasNext()) {
            CommPort port = ports.next();
            System.out.println(port.getName() + " " + Arrays.toString(port.getDescriptor().getPropertyNames()) + " = "
                    + Arrays.toString(port.getDescriptor().getPropertyValues()));
        }
    }

    private static CommPort findPort(String name) {
        Iterator<CommPort> ports = DeviceManager.list(CommPort.class);
        while (ports.hasNext()) {
            CommPort port = ports.next();
            if (port.getName().equals(name)) {
                return port;
            }
        }
        return null;
    }

    /** Waits, five seconds at most, until the port is listed or not, as asked; exits if it does not happen. */
    private static CommPort waitFor(String name, boolean listed) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        CommPort port;
        // The loop runs while the port's presence differs from what is asked. It returns the found
        // port when waiting for it to be listed, and null when waiting for it to go.
        while (((port = findPort(name)) != null) != listed) {
            if (System.currentTimeMillis() > end) {
                System.out.println(name + (listed ? " was not listed" : " stayed listed"));
                System.exit(1);
            }
            // Polls every 10 ms until the 5000 ms limit above.
            Thread.sleep(10);
        }
        return port;
    }
}
