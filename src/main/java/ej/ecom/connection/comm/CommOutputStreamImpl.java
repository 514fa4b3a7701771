package ej.ecom.connection.comm;

import ej.bon.Immortals;
import ej.ecom.connection.AbstractConnectionImpl;
import ej.ecom.io.DataBitsOutputStream;
import ej.error.Message;

import java.io.IOException;

/**
 * Output stream over a COMM port. Each word goes to the native layer, and any native status other
 * than 0 (after retries) ends in a closed-stream IOException.
 */
public class CommOutputStreamImpl extends DataBitsOutputStream {
    
    /**
     * The size of the buffer use to transmit to the native layer. 
     */
    private static final int WRITE_BUFFER_SIZE = 2048;
    
    /**
     * Reusable buffer in an immortal section.
     */
    private static byte[] writeBuffer;
    static {
        // Allocated once inside an immortal section, so the chunked copies below always hand
        // writeDatas an immortal array.
        Immortals.run(new Runnable() {
            public void run()
            {
                writeBuffer = new byte[WRITE_BUFFER_SIZE];
            }
        });
    }

    /**
     * Creates a new COMM output stream.
     * 
     * @param connection the opening connection.
     */
    protected CommOutputStreamImpl(AbstractConnectionImpl connection) throws IOException {
        super(connection);
        // open port; ERR_OOM means the native TX buffer could not be created
        if (CommOutputStreamNatives.openUsartOutput(this.resourceId) == CommConnectionImpl.ERR_OOM) {
            throw new IOException(Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ErrorOOM_TX));
        }
    }

    @Override
    public synchronized void flush() throws IOException {
        int ret;
        // retry while the native flush reports busy
        do {
            // Status TX_FLUSH_NOT_DONE is retried until the native flush returns anything else.
            // Only 0 counts as success.
            ret = CommOutputStreamNatives.flush(this.resourceId);
        } while(ret == CommConnectionImpl.TX_FLUSH_NOT_DONE);
        if (ret != 0)
            throw newIOExceptionClosed();
    }

    protected void closeNative() {
        CommOutputStreamNatives.closeUsartOutput(this.resourceId);
    }

    public int getLength() {
        // The word length comes from the connection's bitsperchar, so connection must be a
        // CommConnectionImpl.
        return ((CommConnectionImpl) connection).bitsperchar;
    }

    public synchronized void writeBits(int data) throws IOException {
        checkWrite();
    	write(this.resourceId, data);
    }

    public synchronized void writeBits(byte[] data, int off, int len, boolean signExtends) throws IOException {
        checkWrite(data, off, len);
        // The immortal array should be use directly instead of being copied into a temporary buffer.
        byte[] buffer = data;
        int offset = 0;
        int dataOffset = 0;
        // Non-immortal arrays are copied into the shared buffer and sent in chunks. Immortal
        // arrays are passed to the native layer as they are.
        if(!Immortals.isImmortal(buffer)){
            buffer = writeBuffer;
            do{
                // Each chunk is at most WRITE_BUFFER_SIZE bytes. For example, len 5000 is sent as
                // 2048, 2048 and 904. With len 0 the do-while still issues one native write of
                // length 0.
                int writeLength = (len - offset) > WRITE_BUFFER_SIZE
                                                    ? WRITE_BUFFER_SIZE
                                                    : (len - offset); 
                // Every output stream shares the buffer, so it stays locked from the copy until
                // the native layer has taken the chunk.
                synchronized (writeBuffer) {
                    // copy "char" into buffer
                    System.arraycopy(data, off + offset, buffer, dataOffset, writeLength);
                    // Write any remaining data
                    int ret;
                    // Status TX_NO_DATA is retried at once with no delay, so this loop only ends on
                    // another status.
                    do {
                        ret = CommOutputStreamNatives.writeDatas(this.resourceId, buffer, 0, writeLength);
                    } while (ret == CommConnectionImpl.TX_NO_DATA);
                    if (ret != 0){
                        throw newIOExceptionClosed();
                    }
                }
                
                // offset counts bytes taken from data. The buffer is always refilled from index 0.
                offset += writeLength;
            }while(offset < len);
        }
        else{
            int ret;
            do {
                ret = CommOutputStreamNatives.writeDatas(this.resourceId, buffer, off, len);
            } while (ret == CommConnectionImpl.TX_NO_DATA);
            if (ret != 0){
                throw newIOExceptionClosed();
            }
        }
    }

    public synchronized void writeBits(short[] data, int off, int len, boolean signExtends) throws IOException {
        checkWrite(data.length, off, len);
        int resourceId = this.resourceId;
        // This follows the same unsigned rule as the parent class, but writes through the private
        // write() rather than writeBits(int), so checkWrite runs once per call, not once per word.
        if (!signExtends && getLength() >= Short.SIZE) {
            while (--len >= 0)
                write(resourceId, data[off++] & 0xFFFF);
        } else {
            while (--len >= 0)
                write(resourceId, data[off++]);
        }
    }

    public synchronized void writeBits(int[] data, int off, int len) throws IOException {
        checkWrite(data.length, off, len);
        int resourceId = this.resourceId;
        while (--len >= 0)
            write(resourceId, data[off++]);
    }

    /**
     * Writes a byte of data to the connection.
     * 
     * @param resourceID
     *            the internal resource ID
     * @param b
     *            the data to send
     * @throws IOException
     *             if the write could not be done (called channel not initialized
     *             or closed)
     */
    private void write(int resourceID, int b) throws IOException {
        int ret;
        // retry while the native transmission buffer is full
        do {
            // Status TX_NO_DATA is retried. Any final status other than 0 is reported as a closed
            // stream.
            ret = CommOutputStreamNatives.writeData(resourceID, b);
        } while (ret == CommConnectionImpl.TX_NO_DATA);
        if (ret != 0)
            throw newIOExceptionClosed();
    }
}
