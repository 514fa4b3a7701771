/*
 * Stand-in for the platform's interface ej.ecom.Connectable.
 */
package ej.ecom;

import ej.ecom.io.Connection;

import java.io.IOException;

/**
 * A device that connections can be opened on.
 */
public interface Connectable {

    /**
     * Opens a connection on this device.
     *
     * @param args
     *            the connection's options.
     * @return the connection.
     * @throws IOException
     *             if the connection cannot be opened.
     */
    Connection openConnection(String args) throws IOException;
}
