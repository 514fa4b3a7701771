package ej.ecom.io;

import java.io.IOException;

/**
 * When writing data, each word contains some bits of data (starting from a far side). <br>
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
public interface BitsOutput {
    /**
     * Writes one data word to this output stream, although the most significant bitss of the int are ignored.
     * 
     * @param value
     *            the data word.
     * @throws java.io.IOException
     *             if an I/O error occurs. In particular, an <code>IOException</code> is thrown if the output stream
     *             is closed.
     */
    public void writeBits(int value) throws IOException;

    /**
     * Writes <code>data.length</code> data words from the specified data words array to this output stream.
     * 
     * @param data the data,
     * @throws java.io.IOException
     *             if an I/O error occurs. In particular, an <code>IOException</code> is thrown if the output stream
     *             is closed.
     */
    public void writeBits(int[] data) throws IOException;
    
    /**
     * Writes <code>len</code> data words from the specified data words array to this output stream. The general
     * contract for <code>writeBits</code> is that one data word in the data words array <code>b</code> is written to
     * the output stream. The data word to be written is the data word at index <code>off</code> of the data words
     * array, that is, <code>data[off]</code>. The data word to be written is data[off], although the most significant
     * bitss of the int are ignored.
     * 
     * @param data
     *            the data words.
     * @param off
     *            the start offset in the data words.
     * @param len
     *            the number of data words to write.
     * @throws java.io.IOException
     *             if an I/O error occurs. In particular, an <code>IOException</code> is thrown if the output stream
     *             is closed.
     */
    public void writeBits(int[] data, int off, int len) throws IOException;

    /**
     * Writes <code>data.length</code> data words from the specified data words array to this output stream. The
     * general contract for <code>writeBits</code> is that one data word in the data words array <code>b</code> is
     * written to the output stream. The data word to be written is the data word at index <code>off</code> of the
     * data words array, that is, <code>data[off]</code>. The data word to be written is data[off], although the most
     * significant bitss of the int are ignored.
     * 
     * @param data
     *            the data words.
     * @throws java.io.IOException
     *             if an I/O error occurs. In particular, an <code>IOException</code> is thrown if the output stream
     *             is closed.
     */
    public void writeBits(short[] data, boolean signExtends) throws IOException;
    
    /**
     * Writes <code>len</code> data words from the specified data words array to this output stream. The general
     * contract for <code>writeBits</code> is that one data word in the data words array <code>b</code> is written to
     * the output stream. The data word to be written is the data word at index <code>off</code> of the data words
     * array, that is, <code>data[off]</code>. The data word to be written is data[off], although the most significant
     * bitss of the int are ignored.
     * 
     * @param data
     *            the data words.
     * @param off
     *            the start offset in the data words.
     * @param len
     *            the number of data words to write.
     * @throws java.io.IOException
     *             if an I/O error occurs. In particular, an <code>IOException</code> is thrown if the output stream
     *             is closed.
     */
    public void writeBits(short[] data, int off, int len, boolean signExtends) throws IOException;

    /**
     * Writes <code>data.length</code> data words from the specified data words array to this output stream. The
     * general contract for <code>writeBits</code> is that one data word in the data words array <code>b</code> is
     * written to the output stream. The data word to be written is the data word at index <code>off</code> of the
     * data words array, that is, <code>data[off]</code>. The data word to be written is data[off], although the most
     * significant bitss of the int are ignored.
     * 
     * @param data
     *            the data words.
     * @throws java.io.IOException
     *             if an I/O error occurs. In particular, an <code>IOException</code> is thrown if the output stream
     *             is closed.
     */
    public void writeBits(byte[] data, boolean signExtends) throws IOException;
    
    /**
     * Writes <code>len</code> bytes from the specified data words array to this output stream. The general
     * contract for <code>writeBits</code> is that one data word in the data words array <code>b</code> is written to
     * the output stream. The data word to be written is the data word at index <code>off</code> of the data words
     * array, that is, <code>data[off]</code>. The data word to be written is data[off], although the most significant
     * bitss of the int are ignored.
     * 
     * @param data
     *            the data words.
     * @param off
     *            the start offset in the data words.
     * @param len
     *            the number of data words to write.
     * @throws java.io.IOException
     *             if an I/O error occurs. In particular, an <code>IOException</code> is thrown if the output stream
     *             is closed.
     */
    public void writeBits(byte[] data, int off, int len, boolean signExtends) throws IOException;

    /**
     * Return the number of bits represented by the data word.
     * 
     * @see BitsOutput
     * @return the number of bits represented by the data word.
     */
    public int getLength();
}
