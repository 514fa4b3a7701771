/*
 * Stand-in for the platform's class ej.ecom.support.err.ConnectionErrorMessages: only the message this
 * project reports.
 */
package ej.ecom.support.err;

import ej.error.ErrorMessages;

/**
 * Error messages shared by all connections.
 */
public class ConnectionErrorMessages implements ErrorMessages {

    /** Index of the message for too many open connections. */
    public static final int TooManyOpenConnections = 5;

    @Override
    public String category() {
        return "ECOM";
    }

    @Override
    public String messageAt(int index) {
        if (index == TooManyOpenConnections) {
            return "Too many connections are open.";
        }
        return "Unknown error (" + index + ')';
    }
}
