/*
 * Stand-in for the board: plugs and unplugs the ports of the UART driver's stand-in, stubs/native/uart.c.
 */
package uart;

/**
 * Ports of the UART stand-in. Ports plugged before the COMM connection factory starts are its static
 * ports; the others are reported to the registry pump. Every port loops back what is written to it.
 */
public class UartPorts {

    static {
        System.loadLibrary("uart");
    }

    /**
     * Plugs a port. Its id is the next one in plug order; ids are never reused.
     *
     * @param name
     *            the name of the port.
     */
    public static native void plug(String name);

    /**
     * Unplugs the present port of that name.
     *
     * @param name
     *            the name of the port.
     */
    public static native void unplug(String name);
}
