/*
 * Stand-in for the platform's class ej.ecom.connection.AbstractConnectionImpl: only the members this
 * project calls or implements.
 */
package ej.ecom.connection;

import ej.ecom.io.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection over a native resource, with at most one input and one output stream. Streams that are open
 * when the connection closes stay usable until they are closed themselves; the native resource is released
 * once the connection and all its streams are closed.
 */
public abstract class AbstractConnectionImpl implements StreamConnection {

    /** closeState once close() was called while streams are still open. */
    private static final int CLOSING = 1;

    /** closeState once the native resource is released. */
    private static final int CLOSED = 2;

    /** The native resource. */
    protected final int resourceId;

    /** 0 while the connection is open, otherwise closed. */
    protected int closeState;

    /** The input stream, once opened. */
    protected InputStream inputStream;

    /** The output stream, once opened. */
    protected OutputStream outputStream;

    /** The number of streams opened and not closed yet. */
    private int openStreams;

    /**
     * Creates a connection over the given native resource.
     *
     * @param resourceId
     *            the native resource.
     */
    protected AbstractConnectionImpl(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Opens the input stream, once.
     *
     * @return the input stream.
     * @throws IOException
     *             if it was already opened, if the connection is closed or if it cannot be opened.
     */
    public synchronized InputStream openInputStream() throws IOException {
        checkOpenable(inputStream);
        inputStream = newInputStream();
        openStreams++;
        return inputStream;
    }

    /**
     * Opens the output stream, once.
     *
     * @return the output stream.
     * @throws IOException
     *             if it was already opened, if the connection is closed or if it cannot be opened.
     */
    public synchronized OutputStream openOutputStream() throws IOException {
        checkOpenable(outputStream);
        outputStream = newOutputStream();
        openStreams++;
        return outputStream;
    }

    private void checkOpenable(Object stream) throws IOException {
        if (closeState != 0 || stream != null) {
            throw new IOException("Stream already opened or connection closed");
        }
    }

    /**
     * Closes the connection. A second call does nothing.
     */
    @Override
    public synchronized void close() throws IOException {
        if (closeState == 0) {
            closeState = CLOSING;
            releaseWhenUnused();
        }
    }

    /**
     * Called once by each stream when it is closed.
     */
    synchronized void streamClosed() {
        openStreams--;
        releaseWhenUnused();
    }

    private void releaseWhenUnused() {
        if (closeState == CLOSING && openStreams == 0) {
            closeState = CLOSED;
            closeNative();
        }
    }

    /**
     * @return a new input stream over the resource.
     * @throws IOException
     *             if it cannot be opened.
     */
    protected abstract InputStream newInputStream() throws IOException;

    /**
     * @return a new output stream over the resource.
     * @throws IOException
     *             if it cannot be opened.
     */
    protected abstract OutputStream newOutputStream() throws IOException;

    /**
     * Releases the native resource.
     */
    protected abstract void closeNative();
}
