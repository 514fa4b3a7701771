/*
 * Stand-in for the platform's interface ej.ecom.io.ConnectionFactory.
 */
package ej.ecom.io;

import java.io.IOException;

/**
 * Opens the connections of one protocol.
 */
public interface ConnectionFactory {

    /**
     * Opens a connection.
     *
     * @param name
     *            the connection descriptor.
     * @param mode
     *            the access mode.
     * @param timeouts
     *            whether the caller wants timeout exceptions.
     * @return the connection.
     * @throws IOException
     *             if the connection cannot be opened.
     */
    Connection open(String name, int mode, boolean timeouts) throws IOException;
}
