package ej.ecom.connection.comm;

import ej.ecom.connection.AbstractConnectionImpl;
import ej.ecom.io.CommConnection;
import ej.lang.Resource;
import ej.lang.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation for communication connections.
 * 
 */
public class CommConnectionImpl extends AbstractConnectionImpl implements
		CommConnection, Resource {
	
	/**
	 * No issue encountered.
	 */
	public static final int OK = 0;
	
	/**
	 * Given resource is not a usart resource.
	 */
	public static final int ERR_COMM_INVALID = -1;
	
	/**
	 * Given resource is not a ecom string.
	 */
	public static final int ERR_COMM_UNKNOWN = -2;
	
	/**
	 * Communication resource is already closed.
	 */
	public static final int ERR_IS_CLOSED = -3;
	
	/**
	 * Communication resource is not correctely configurated.
	 */
	public static final int ERR_CONF = -4;
	
	/**
	 * Communication resource is already open.
	 */
	public static final int ERR_IS_OPEN = -5;
	
	/**
	 * More connections cannot be open.
	 */
	public static final int ERR_TOO_MANY_OPEN_CONNECTIONS = -6;
	
	/**
	 * Given baudrate is not accepted by the resource.
	 */
	public static final int ERR_BAUDRATE = -7;
	
	/**
	 * Given bits per char is not accepted by the resource.
	 */
	public static final int ERR_BITSPERCHAR = -8;
	
	/**
	 * Given stopbites are not accepted by the resource.
	 */
	public static final int ERR_STOPBITS = -9;
	
	/**
	 * Given parity is not accepted by the resource.
	 */
	public static final int ERR_PARITY = -10;
	
	/**
	 * Not enough memory to open the resource.
	 */
	public static final int ERR_OOM = -11;
	
	/**
	 * The communication resource has been removed, a new one must be opened.
	 */
	public static final int ERR_IS_REMOVED = -15;	
	
	/**
	 * Unknown error.
	 */
	public static final int ERR_UNDEFINED = -16;	
	
	/**
	 * The Com port using the communication has been modified, but no more communication is available.
	 */
	public static final int MODIFIED_PORT_NO_DATA = -17;
	
	/**
	 * No read data currently available.
	 */
	public static final int RX_NO_DATA = -12;
	
	/**
	 * Transmission buffer has no more room where to put data.
	 */
	public static final int TX_NO_DATA = -13;
	
	/**
	 * Transmission buffer can't be flushed.
	 */
	public static final int TX_FLUSH_NOT_DONE = -14;
	
	/**
	 * Default baudrate.
	 */
	public static final int DEFAULT_BAUDRATE = 9600;
	
	/**
	 * Disable parity.
	 */
	public static final int PARITY_NO = 0;
	
	/**
	 * Enable even parity.
	 */
	public static final int PARITY_EVEN = 1;
	
	/**
	 * Enable odd parity.
	 */
	public static final int PARITY_ODD = 2;

	/**
	 * One stop bit.
	 */
	public static final int STOPBITS_1 = 0;
	
	/**
	 * Two stop bits.
	 */
	public static final int STOPBITS_2 = 1;
	
	/**
	 * One and a half stop bits.
	 */
	public static final int STOPBITS_1_5 = 2;
	
	/**
	 * Enable 5 data bits.
	 */
	public static final int DATABITS_5 = 0;
	
	/**
	 * Enable 6 data bits.
	 */
	public static final int DATABITS_6 = 1;
	
	/**
	 * Enable 7 data bits.
	 */
	public static final int DATABITS_7 = 2;
	
	/**
	 * Enable 8 data bits.
	 */
	public static final int DATABITS_8 = 3;
	
	/**
	 * Enable 9 data bits.
	 */
	public static final int DATABITS_9 = 4;
	
	///// connections parameters ///////
	/**
	 * Number of bits per char.
	 */
	final byte bitsperchar;
	
	/**
	 * Number of stop bits.
	 */
	private final byte stopbits;
	
	/**
	 * Parity.
	 */
	private final byte parity;
	
	/**
	 * Baudrate of the connection.
	 */
	private int baudrate;
	
	/**
	 * Creates a new {@link CommConnectionImpl} with the given parameter.
	 * 
	 * @param resourceId
	 *            the resource identifier of the resource used by this
	 *            connection.
	 * 
	 * @param baudrate
	 *            the baudrate of the connection.
	 * @param bitsperchar
	 *            the number of bits per character.
	 * @param stopbits
	 *            the number of stop bits.
	 * @param parity
	 *            the value of the parity modality.
	 * @throws IOException
	 *             if an I/O issue happens when creating this connection.
	 */
	protected CommConnectionImpl(int resourceId, int baudrate,
			byte bitsperchar, byte stopbits, byte parity) throws IOException {
		super(resourceId);
		this.baudrate= baudrate;
		this.bitsperchar = bitsperchar;
		this.stopbits = stopbits;
		this.parity = parity;
	}

	@Override
	protected InputStream newInputStream() throws IOException {
		return new CommInputStreamImpl(this);
	}

	@Override
	protected OutputStream newOutputStream() throws IOException {
		return new CommOutputStreamImpl(this);
	}

	@Override
	protected synchronized void closeNative() { 
		// The native handle is released first. The resource manager is only told when one exists.
		CommConnectionNatives.closeNative(resourceId);
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceReclaimed(this);
		}
	}

	@Override
	public int getBaudrate() {
		return baudrate;
	}

	@Override
	public synchronized int setBaudrate(final int baudrate) {
		int previousBaudrate = this.baudrate;
		// Once closed (closeState not 0), nothing reaches the native side and the stored baudrate
		// is returned unchanged.
		if (closeState != 0) {
			return previousBaudrate;
		}
		// Data bits, stop bits and parity are resent unchanged because configure always sets all
		// of them together.
		if (CommConnectionNatives.configure(resourceId, baudrate,
				CommConnectionImpl.getDataBitsConstantsFromBitsPerChar(bitsperchar), stopbits, parity) < 0) {
			// baudrate didn't changed, try to re apply the default baudrate as the device may be opened
			CommConnectionNatives.configure(resourceId, DEFAULT_BAUDRATE,
					CommConnectionImpl.getDataBitsConstantsFromBitsPerChar(bitsperchar), stopbits, parity);
			// On refusal the connection falls back to 9600, not to the previous rate. The returned
			// value is still the previous rate.
			this.baudrate = DEFAULT_BAUDRATE;
		} else {
			this.baudrate = baudrate;
		}
		return previousBaudrate;
	}




	@Override
	public Object getSource() {
		return this;
	}

	@Override
	public void reclaim() { 
		// Streams are closed before the connection. A failing stream is only printed and does not
		// stop the rest of the cleanup.
		if(inputStream != null){try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}}
		
		if(outputStream != null){ try{
			outputStream.close();
		}catch (IOException e) {
			e.printStackTrace();
		}}
		
		// reclaim cannot throw, so a failure while closing is dropped.
		try {
			close();
		} catch (IOException e) {
			// ignored
		}
	}

	/**
	 * Gives the constant associated with the given bitsperchar value.
	 * If the given value is not expected, <strong>{@code DATABITS_8}</strong> is returned.
	 * @param bitsperchar bits per char value 
	 * @return the constant matching the given bitsperchar value.
	 * <br><strong>DEFAULT VALUE OF {@link #DATABITS_8} IF BITSPERCHAR IS OUT OF RANGE</strong>
	 */
	public static byte getDataBitsConstantsFromBitsPerChar(int bitsperchar){
		byte databits;
		// Only 5, 6, 7 and 9 have their own constant. 8 and every other value give DATABITS_8 (3).
		switch(bitsperchar){
		case 5:
			databits = DATABITS_5;
			break;
		case 6:
			databits = DATABITS_6;
			break;
		case 7:
			databits = DATABITS_7;
			break;
		case 9:
			databits = DATABITS_9;
			break;
		default:
			databits = DATABITS_8;
			break;
		}
		return databits;
	}
}
