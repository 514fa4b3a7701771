package ej.ecom.io;

import java.io.EOFException;
import java.io.IOException;

/**
 * When reading data, each word contains some bits of data (starting from a far side). <br>
 * <code>getLength()</code> tells the number of bits contained in an individual primitive.<br>
 * The native word size defines the size of the primitive types (<code>int</code>, <code>short</code>,
 * <code>byte</code>). For example:
 * 
 * <pre>
 * 
 *        |    Native word size    | Length | number of bits read | bits |
 *        --------------------------------------------------------
 *                byte             |  5   |                    5 | 0-4  |
 *                byte             |  8   |                    8 | 0-7  |
 *                byte             |  32  |                   32 | 0-31 |
 *                byte             |  12  |                    8 | 0-7  |
 *                short            |  5   |                    5 | 0-4  |
 *                short            |  8   |                    8 | 0-7  |
 *                short            |  12  |                   12 | 0-11 |
 *                short            |  16  |                   16 | 0-15 |
 *                short            |  17  |                   16 | 0-15 |
 *                short            |  32  |                   32 | 0-31 |
 *                int              |  5   |                    5 | 0-4  |
 *                int              |  8   |                    8 | 0-7  |
 *                int              |  17  |                   17 | 0-16 |
 *                int              |  32  |                   32 | 0-31 |
 * 
 * </pre>
 */
public interface BitsInput {
    /**
     * Reads the data word on which subsequent data operations will be performed returns the number of bytes
     * actually read.
     * 
     * @param signExtends
     *            if set to <code>true</code> the returned value is sign extended, otherwise they are 0 extended. If
     *            the length is 0 this value is ignored.
     * @return The input encoded as an int. If no byte is available because the end of the stream has been reached, the
     *         value -1 is returned;
     * @throws IOException
     *             in case of error or if the stream is closed.
     */
    public int readBits(boolean signExtends) throws IOException, EOFException;

    /**
     * Reads data from the stream and stores it within a buffer.
     * 
     * @param data
     *            The buffer into which the new words are read.
     * @param signExtends
     *            if set to <code>true</code> the returned value is sign extended, otherwise they are 0 extended. If
     *            the length is 0 this value is ignored.
     * @return The total number of words read into the buffer, or -1 if there is no more data because the end of the
     *         stream has been reached.
     * @throws IOException
     *             in case of error.
     * @see BitsInput#readBits(boolean)
     */
    public int readBits(int[] data, boolean signExtends) throws IOException;

    /**
     * Reads up to len data words from the stream into an array of data words. An attempt is made to read as many as
     * len data words, but a smaller number may be read. The number of data words actually read is returned as an
     * integer.
     * 
     * @param data
     *            The buffer into which the new words are read.
     * @param off
     *            the offset within the array of the first data word to be read.
     * @param len
     *            The maximum number of data words to read.
     * @param signExtends
     *            if set to <code>true</code> the returned value is sign extended, otherwise they are 0 extended. If
     *            the length is 0 this value is ignored.
     * @return The total number of words read into the buffer, or -1 if there is no more data because the end of the
     *         stream has been reached.
     * @throws IOException
     *             in case of error.
     * @see BitsInput#readBits(boolean)
     */
    public int readBits(int[] data, int off, int len, boolean signExtends) throws IOException;

    /**
     * Reads data from the stream and stores it within a buffer.
     * 
     * @param data
     *            The buffer into which the new words are read.
     * @param signExtends
     *            if set to <code>true</code> the returned value is sign extended, otherwise they are 0 extended. If
     *            the length is 0 this value is ignored.
     * @return The total number of words read into the buffer, or -1 if there is no more data because the end of the
     *         stream has been reached.
     * @throws IOException
     *             in case of error.
     * @see BitsInput#readBits(boolean)
     */
    public int readBits(short[] data, boolean signExtends) throws IOException;

    /**
     * Reads up to len data words from the stream into an array of data words. An attempt is made to read as many as
     * len data words, but a smaller number may be read. The number of data words actually read is returned as an
     * integer.
     * 
     * @param data
     *            The buffer into which the new words are read.
     * @param off
     *            the offset within the array of the first data word to be read.
     * @param len
     *            The maximum number of data words to read.
     * @param signExtends
     *            if set to <code>true</code> the returned value is sign extended, otherwise they are 0 extended. If
     *            the length is 0 this value is ignored.
     * @return The total number of bytes read into the buffer, or -1 if there is no more data because the end of the
     *         stream has been reached.
     * @throws IOException
     *             in case of error.
     * @see BitsInput#readBits(boolean)
     */
    public int readBits(short[] data, int off, int len, boolean signExtends) throws IOException;

    /**
     * Reads data from the stream and stores it within a buffer.
     * 
     * @param data
     *            The buffer into which the new words are read.
     * @param signExtends
     *            if set to <code>true</code> the returned value is sign extended, otherwise they are 0 extended. If
     *            the length is 0 this value is ignored.
     * @return The total number of words read into the buffer, or -1 if there is no more data because the end of the
     *         stream has been reached.
     * @throws IOException
     *             in case of error.
     * @see BitsInput#readBits(boolean)
     */
    public int readBits(byte[] data, boolean signExtends) throws IOException;

    /**
     * Reads up to len data words from the stream into an array of data words. An attempt is made to read as many as
     * len data words, but a smaller number may be read. The number of data words actually read is returned as an
     * integer.
     * 
     * @param data
     *            The buffer into which the new words are read.
     * @param off
     *            the offset within the array of the first data word to be read.
     * @param len
     *            The maximum number of data words to read.
     * @param signExtends
     *            if set to <code>true</code> the returned value is sign extended, otherwise they are 0 extended. If
     *            the length is 0 this value is ignored.
     * @return The total number of bytes read into the buffer, or -1 if there is no more data because the end of the
     *         stream has been reached.
     * @throws IOException
     *             in case of error.
     * @see BitsInput#readBits(boolean)
     */
    public int readBits(byte[] data, int off, int len, boolean signExtends) throws IOException;

    /**
     * Return the number of bits represented by the data word.
     * 
     * @see BitsInput
     * @return the number of bits represented by the data word.
     */
    public int getLength();
}
