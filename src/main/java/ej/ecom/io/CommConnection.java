package ej.ecom.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The CommConnection defines the capabilities that a Comm connection supports. 
 */
public interface CommConnection extends StreamConnection {

    /**
     * Return the baudrate.
     * 
     * @return the baudrate.
     */
    public int getBaudrate();

    /**
     * Set current baudrate.
     *  
     * @param baudrate
     *            baudrate in bits per second
     * @return baudrate actually set
     */
    public int setBaudrate(int baudrate);

    /**
     * Creates a new InputStream stream for this connection.
     * 
     * @return a new InputStream connection
     * @throws IOException
     *             if a stream for this connection is already opened
     */
    public InputStream openInputStream() throws IOException;

    /**
     * Creates a new OutputStream stream for this connection.
     * 
     * @return a new OutputStream connection
     * @throws IOException
     *             if a stream for this connection is already opened
     */
    public OutputStream openOutputStream() throws IOException;

}
