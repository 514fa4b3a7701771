package ej.ecom.connection.comm;

import ej.ecom.connection.AbstractConnectionImpl;
import ej.ecom.io.DataBitsInputStream;
import ej.error.Message;

import java.io.IOException;

/**
 * Implementation of a usart input stream.
 * 
 */
public class CommInputStreamImpl extends DataBitsInputStream {

	/**
	 * Creates a new {@link CommInputStreamImpl} with the given usart connection
	 * implementation.
	 * 
	 * @param connection
	 *            the connection to use
	 * @throws IOException
	 *             if cannot open the usart input stream on the connection.
	 */
	protected CommInputStreamImpl(AbstractConnectionImpl connection) throws IOException {
		super(connection);
		// Only ERR_OOM is turned into an exception here, using message 10.
		int ret = CommInputStreamNatives.openUsartInput(resourceId); // open input //
		if ( ret == CommConnectionImpl.ERR_OOM){
			throw new IOException( Message.at(new ConnectionErrorMessages(), ConnectionErrorMessages.ErrorOOM_RX));
		}

	}

	@Override
	public int available() throws IOException {
		int avail = CommInputStreamNatives.available(resourceId);
		// A closed resource raises an IOException instead of returning a count.
		if (avail == CommConnectionImpl.ERR_IS_CLOSED) {
			throw newIOExceptionClosed();
		} else {
			return avail;
		}
	}

	@Override
	public int getLength() {
		// The bit width of one character. It drives the sign extension in readBits.
		return ((CommConnectionImpl) connection).bitsperchar;
	}

	@Override
	public synchronized int readBits(boolean signExtends) throws IOException {
		checkRead(); 	// check,throw exception or return immediately
		int ret = read(resourceId);	// wait for 1 character
		// if sign extend needed
		if (signExtends) {
			int l = getLength(); // compute number of char we need to shift
			l = 32 - l; // compute sign extend
			// Shifting left and then arithmetically right copies the top character bit into the
			// upper bits. With 5 bits, 0x1F becomes -1 and 0x0F stays 15.
			ret = (ret << (l)) >> l;
		}
		return ret;
	}

	@Override
	public synchronized int readBits(byte[] b, int off, int len,boolean signExtends) throws IOException {
		checkRead(b.length, off, len);  	 // check,throw exception or return immediately
		// A zero length returns at once. Otherwise the first character is waited for.
		if( len == 0) return 0; // don't do anything if there is nothing to do //

		int resourceId = this.resourceId;
		int read = read(resourceId);	 	// wait for 1 character
		int l = getLength();							// get number of bit per char
		if (signExtends) {								// if sign extend needed
			l = 32 - l;									// compute sign extend
			read = (read << l) >> l;
			b[off++] = (byte) read;						// add it to the read characters //
		} else {
			b[off++] = (byte) read;						// add it to the read characters //
		}
        // read all stayed in the buffer //
		int nbToRead = available(); 					// compute the number of characters  buffered
		if (nbToRead > len - 1) nbToRead = len -1; 		// compute max nb of characters to read
		int stop = off + nbToRead;						// compute the index to stop
		if (signExtends) {								// if sign extend needed
			while (off < stop) { 						// read all characters from usart
				int ret = read(resourceId);				// read a character //
				ret = (ret << l) >> l;					// apply sign extension
				b[off++] = (byte) ret; 					// add it to the read characters //
			}
		} else {
			while (off < stop) {						// read all characters from usart
				b[off++] = (byte) read(resourceId);		// read a character //
			}											// add it to the read characters //
		}
		// The count includes the first character, so it lies between 1 and len.
		return nbToRead + 1;							// return number of read characters //
	}

	@Override
	public synchronized int readBits(short[] b, int off, int len, boolean signExtends) throws IOException {
		checkRead(b.length, off, len);	 				// check,throw exception or return immediately
		if( len == 0) return 0; // don't do anything if there is nothing to do //

		int resourceId = this.resourceId;
		// Same steps as the byte[] variant, storing each character as a short.
		int read = read(resourceId); 					// wait for 1 character
		int l = getLength(); 							// get number of bit per char
		if (signExtends) {								// if sign extend needed
			l = 32 - l;									// compute sign extend
			read = (read << l) >> l;
			b[off++] = (short) read;					// add it to the read characters //
		} else {
			b[off++] = (short) read;					// add it to the read characters //
		}
        // read all stayed in the buffer //
		int nbToRead = available(); 					// compute the number of characters  buffered
		if (nbToRead > len - 1) nbToRead = len -1; 		// compute max nb of characters to read
		int stop = off + nbToRead;						// compute the index to stop
		if (signExtends) {								// if sign extend needed
			while (off < stop) { 					    // read all characters from usart
				int ret = read(resourceId);				// read a character //
				ret = (ret << l) >> l;					// apply sign extension
				b[off++] = (short) ret; 				// add it to the read characters //
			}
		} else {
			while (off < stop) {						// read all characters from usart
				b[off++] = (short) read(resourceId);	// read a character //
			}											// add it to the read characters //
		}
		return nbToRead + 1;						// return number of read characters //
	}

	@Override
	public synchronized int readBits(int[] b, int off, int len, boolean signExtends) throws IOException {
		checkRead(b.length, off, len);	 				// check,throw exception or return immediately
		if( len == 0) return 0; // don't do anything if there is nothing to do //

		int resourceId = this.resourceId;
		// Same steps as the byte[] variant, storing each character as an int without narrowing.
		int read = read(resourceId); 					// wait for 1 character
		int l = getLength(); 							// get number of bit per char
		if (signExtends) {								// if sign extend needed
			l = 32 - l;									// compute sign extend
			read = (read << l) >> l;
			b[off++] = read;							// add it to the read characters //
		} else {
			b[off++] = read;							// add it to the read characters //
		}
        // read all stayed in the buffer //
		int nbToRead = available(); 					// compute the number of characters  buffered
		if (nbToRead > len - 1) nbToRead = len -1; 		// compute max nb of characters to read
		int stop = off + nbToRead;						// compute the index to stop
		if (signExtends) {								// if sign extend needed
			while (off < stop) { 					    // read all characters from usart
				int ret = read(resourceId);				// read a character //
				ret = (ret << l) >> l;					// apply sign extension
				b[off++] = ret; 		                // add it to the read characters //
			}
		} else {
			while (off < stop) {						// read all characters from usart
				b[off++] = read(resourceId);	        // read a character //
			}											// add it to the read characters //
		}
		return nbToRead + 1;					    // return number of read characters //
	}

	
	
	@Override
	protected void closeNative() {
		// Only the input side is closed. The connection handle stays open.
		CommInputStreamNatives.closeUsartInput(resourceId);
	}
	
	/**
	 * Read the first character available in the stream.
	 * <p>
	 * If no data is available, the thread wait for data.
	 * <p>
	 * Negative returns are not bufferized, i.e you can have an error and then
	 * data received right after. Moreover, every negative value are handled
	 * here, and no negative value will be propagate outside the method.
	 * @param resourceID
	 *            the identifier of the resource to read from.
	 * 
	 * @return the first character of the input stream.
	 * @throws IOException
	 *             if one error occurs while reading.
	 */
	private int read(final int resourceID) throws IOException {
		int ret;
		do {
			// Polls without pause while the native side reports RX_NO_DATA. Any other negative
			// result is reported as a closed stream.
			ret = CommInputStreamNatives.readData(resourceID);
		} while (ret == CommConnectionImpl.RX_NO_DATA); // do while nothing is read
		if (ret < 0) {
			throw newIOExceptionClosed();  				// throws IOException if the resource is closed
		}
		return ret;  									// returns the read data
	}

}
