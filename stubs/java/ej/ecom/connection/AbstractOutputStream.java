/*
 * Stand-in for the platform's class ej.ecom.connection.AbstractOutputStream: only the members this project
 * calls or implements.
 */
package ej.ecom.connection;

import com.is2t.tools.ArrayTools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The output stream of an {@link AbstractConnectionImpl}.
 */
public abstract class AbstractOutputStream extends OutputStream {

    /** The connection. */
    protected final AbstractConnectionImpl connection;

    /** The native resource of the connection. */
    protected final int resourceId;

    /** Whether the stream is closed. */
    private final AtomicBoolean closed = new AtomicBoolean();

    /**
     * Creates the output stream of the given connection.
     *
     * @param connection
     *            the connection.
     */
    protected AbstractOutputStream(AbstractConnectionImpl connection) {
        this.connection = connection;
        this.resourceId = connection.resourceId;
    }

    /**
     * @throws IOException
     *             if the stream is closed.
     */
    protected void checkWrite() throws IOException {
        if (closed.get()) {
            throw newIOExceptionClosed();
        }
    }

    /**
     * @param data
     *            the source array.
     * @param off
     *            the first index.
     * @param len
     *            the number of words.
     * @throws IOException
     *             if the stream is closed.
     */
    protected void checkWrite(byte[] data, int off, int len) throws IOException {
        checkWrite(data.length, off, len);
    }

    /**
     * @param length
     *            the length of the source array.
     * @param off
     *            the first index.
     * @param len
     *            the number of words.
     * @throws IOException
     *             if the stream is closed.
     */
    protected void checkWrite(int length, int off, int len) throws IOException {
        checkWrite();
        ArrayTools.checkBounds(length, off, len);
    }

    /**
     * @return the exception for a closed stream.
     */
    protected IOException newIOExceptionClosed() {
        return new IOException("Stream closed");
    }

    /**
     * Closes the stream, once.
     */
    @Override
    public void close() throws IOException {
        if (closed.compareAndSet(false, true)) {
            closeNative();
            connection.streamClosed();
        }
    }

    /**
     * Releases the native side of the stream.
     */
    protected abstract void closeNative();
}
