/*
 * Stand-in for the platform's interface ej.ecom.io.Connection.
 */
package ej.ecom.io;

import java.io.IOException;

/**
 * A connection.
 */
public interface Connection {

    /**
     * Closes the connection.
     *
     * @throws IOException
     *             if an I/O error occurs.
     */
    void close() throws IOException;
}
