/*
 * Stand-in for the platform's class ej.ecom.connection.AbstractInputStream: only the members this project
 * calls or implements.
 */
package ej.ecom.connection;

import com.is2t.tools.ArrayTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The input stream of an {@link AbstractConnectionImpl}.
 */
public abstract class AbstractInputStream extends InputStream {

    /** The connection. */
    protected final AbstractConnectionImpl connection;

    /** The native resource of the connection. */
    protected final int resourceId;

    /** Whether the stream is closed. */
    private final AtomicBoolean closed = new AtomicBoolean();

    /**
     * Creates the input stream of the given connection.
     *
     * @param connection
     *            the connection.
     */
    protected AbstractInputStream(AbstractConnectionImpl connection) {
        this.connection = connection;
        this.resourceId = connection.resourceId;
    }

    /**
     * @throws IOException
     *             if the stream is closed.
     */
    protected void checkRead() throws IOException {
        if (closed.get()) {
            throw newIOExceptionClosed();
        }
    }

    /**
     * @param length
     *            the length of the target array.
     * @param off
     *            the first index.
     * @param len
     *            the number of words.
     * @throws IOException
     *             if the stream is closed.
     */
    protected void checkRead(int length, int off, int len) throws IOException {
        checkRead();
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
