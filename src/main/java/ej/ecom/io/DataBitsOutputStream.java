package ej.ecom.io;

import com.is2t.tools.ArrayTools;

import ej.ecom.connection.AbstractConnectionImpl;
import ej.ecom.connection.AbstractOutputStream;

import java.io.IOException;

/**
 * An {@link DataBitsOutputStream} is an abstract implementation that defines an output stream that writes data
 * into data words. (See {@link BitsOutput}). <code>write</code> methods in this class write only one byte.
 * 
 * @see BitsOutput
 */
public abstract class DataBitsOutputStream extends AbstractOutputStream implements BitsOutput {

    /**
     * Creates a new binary stream with the specified connection.
     * 
     * @param connection
     *            the connection.
     */
    public DataBitsOutputStream(AbstractConnectionImpl connection) {
        super(connection);
    }

    /**
     * Only the low 8 bits of b are written, as with OutputStream.write(int).
     */
    public void write(int b) throws IOException {
        writeBits(b & 0xFF);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        writeBits(b, off, len, false);
    }

    public abstract int getLength();

    public abstract void writeBits(int data) throws IOException;

    public void writeBits(int[] data) throws IOException {
        writeBits(data, 0, data.length);
    }

    public void writeBits(int[] data, int off, int len) throws IOException {
        // The range is checked before the first word is written. Words are then written one by one
        // through writeBits(int).
        ArrayTools.checkBounds(data.length, off, len);
        while (--len >= 0)
            writeBits(data[off++]);
    }

    public void writeBits(short[] data, boolean signExtends) throws IOException {
        writeBits(data, 0, data.length, signExtends);
    }

    public void writeBits(short[] data, int off, int len, boolean signExtends) throws IOException {
        ArrayTools.checkBounds(data.length, off, len);
        // When words hold 16 bits or more and sign extension is off, the mask sends a short as
        // unsigned. For example, -1 is written as 65535. Otherwise widening sign-extends it, so -1
        // stays -1.
        if (!signExtends && getLength() >= Short.SIZE) {
            while (--len >= 0)
                writeBits(data[off++] & 0xFFFF);
        } else {
            while (--len >= 0)
                writeBits(data[off++]);
        }
    }

    public void writeBits(byte[] data, boolean signExtends) throws IOException {
        writeBits(data, 0, data.length, signExtends);
    }

    public void writeBits(byte[] data, int off, int len, boolean signExtends) throws IOException {
        ArrayTools.checkBounds(data.length, off, len);
        // This is the same rule for bytes. When words hold 8 bits or more, (byte) -1 is written as
        // 255 without sign extension and as -1 with it.
        if (!signExtends && getLength() >= Byte.SIZE) {
            while (--len >= 0)
                writeBits(data[off++] & 0xFF);
        } else {
            while (--len >= 0)
                writeBits(data[off++]);
        }
    }
}
