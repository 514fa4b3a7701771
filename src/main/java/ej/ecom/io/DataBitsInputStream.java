/*
 * Abstract input stream that builds byte reads and bulk int, short and byte array reads on the
 * single-word readBits that a subclass supplies. Each bulk read fetches one word at a time and
 * returns -1 only when end of stream hits the first word. Otherwise it returns the count read, and
 * words already stored are kept if a later read fails.
 */
package ej.ecom.io;

import com.is2t.tools.ArrayTools;

import ej.ecom.connection.AbstractConnectionImpl;
import ej.ecom.connection.AbstractInputStream;

import java.io.EOFException;
import java.io.IOException;

/**
 * {@link DataBitsInputStream} is an abstract class that implements binary streams reading. The
 * contract defines an input stream that holds data into data words. (See {@link BitsInput}). <code>read</code>
 * methods in this class read only one byte.
 * 
 * @see BitsInput
 */
public abstract class DataBitsInputStream extends AbstractInputStream implements BitsInput {

    /**
     * Creates a new binary stream with the specified connection.
     * 
     * @param connection
     *            the connection.
     */
    public DataBitsInputStream(AbstractConnectionImpl connection) {
        super(connection);
    }

    public int read() throws IOException {
        try {
            // Zero extension plus the mask keeps the result in 0..255, leaving -1 free to mean end
            // of stream.
            return readBits(false) & 0xFF;
        } catch (EOFException e) {
            return -1;
        }
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return readBits(b, off, len, false);
    }

    public abstract int getLength();

    public abstract int readBits(boolean signExtends) throws IOException, EOFException;

    public int readBits(int[] data, boolean signExtends) throws IOException {
        return this.readBits(data, 0, data.length, signExtends);
    }

    public int readBits(int[] data, int off, int len, boolean signExtends) throws IOException {
        ArrayTools.checkBounds(data.length, off, len);
        // i starts one before off because the loop pre-increments. With off 2 and len 3 it stores
        // indexes 2 to 4, exits at 5 and returns 3; end of stream while reading index 4 returns 2;
        // len 0 returns 0.
        int i = off - 1;
        try {
            while (++i < off + len)
                data[i] = readBits(signExtends);
        } catch (EOFException e) {
            return i == off ? -1 : i - off;
        } catch (IOException e) {
            // An error on the first word is rethrown; a later one is dropped and the partial count
            // returned.
            if (i == off)
                throw e;
        }
        return i - off;
    }

    public int readBits(short[] data, boolean signExtends) throws IOException {
        return this.readBits(data, 0, data.length, signExtends);
    }

    public int readBits(short[] data, int off, int len, boolean signExtends) throws IOException {
        ArrayTools.checkBounds(data.length, off, len);
        int i = off - 1;
        try {
            while (++i < off + len)
                data[i] = (short) readBits(signExtends);
        } catch (EOFException e) {
            return i == off ? -1 : i - off;
        } catch (IOException e) {
            if (i == off)
                throw e;
        }
        return i - off;
    }

    public int readBits(byte[] data, boolean signExtends) throws IOException {
        return this.readBits(data, 0, data.length, signExtends);
    }

    public int readBits(byte[] data, int off, int len, boolean signExtends) throws IOException {
        ArrayTools.checkBounds(data.length, off, len);
        int i = off - 1;
        try {
            // The cast keeps only the low 8 bits of each word.
            while (++i < off + len)
                data[i] = (byte) readBits(signExtends);
        } catch (EOFException e) {
            return i == off ? -1 : i - off;
        } catch (IOException e) {
            if (i == off)
                throw e;
        }
        return i - off;
    }
}
