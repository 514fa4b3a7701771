package ej.ecom.connection.comm;

/**
 * Native Interface for the Comm connection (Output Stream).
 * 
 */
public class CommOutputStreamNatives {

    /**
     * Writes a char value to the COMM output.
     * 
     * @param resourceId
     *            the connection identifier
     * @param c
     *            the char to write
     * @return a standard IO code
     */
    public native static int writeData(int resourceId, int c);

    /**
     * Writes an array of chars to the COMM output.
     * 
     * @param resourceId
     *            the connection identifier
     * @param buffer
     *            the bytes to write
     * @param offset
     *            the starting offset
     * @param length
     *            the number of bytes
     * @return a standard IO code
     */
    public native static int writeDatas(int resourceId, byte[] buffer, int offset, int length);

    /**
     * Closes the usart connection.
     * 
     * @param resourceId
     *            the connection identifier
     * @return a standard IO code
     */
    public native static int closeUsartOutput(int resourceId);

    /**
     * Opens the usart output connection.
     * 
     * @param resourceId
     *            the connection identifier
     * @return a standard IO code
     */
    public native static int openUsartOutput(int resourceId);

    /**
     * Flushes the data sent.
     * 
     * @param resourceId
     *            the connection identifier
     * @return a standard IO code
     */
    public native static int flush(int resourceId);
}
