/*
 * Stand-in for the platform's interface ej.ecom.io.StreamConnection.
 */
package ej.ecom.io;

/**
 * A connection with an input and an output stream.
 */
public interface StreamConnection extends Connection {
}
