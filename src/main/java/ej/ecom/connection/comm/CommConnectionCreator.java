package ej.ecom.connection.comm;

import com.is2t.tools.ArrayTools;

import ej.bon.Immortals;
import ej.ecom.DeviceManager;
import ej.error.Message;
import ej.sni.SNI;

import java.io.IOException;
import java.util.Iterator;

/**
 * Comm connections creator.
 */
public class CommConnectionCreator {

	/**
	 * Prefix used to create comm connections.
	 */
	public static final String COMM_CONNECTION_PREFIX = "comm";

	/**
	 * Prefix used to open a port by its identifier.
	 */
	public static final String CONNECTION_BY_ID_PREFIX = "com";
	
	/**
	 * Min number of bits per character allowed.
	 */
	private static final int MIN_BITSPERCHAR = 5;

	/**
	 * Max number of bits per character allowed.
	 */
	private static final int MAX_BITSPERCHAR = 9;

	/**
	 * Default number of bits per character.
	 */
	private static final int DEFAULT_BITSPERCHAR = 8;
	
	/**
	 * The prefix of a system property key used to retrieve the corresponding Serial port.
	 * We use the following format for com identifier mapping:
	 * 		ECOM_COM_SYSTEM_PROPERTY + <ComId> = <portName>.
	 * Example to set the PC-104 Space 2 J1 connector Serial as "com0"	
	 *		com.is2t.ecom.com.0 = PC104Space2J1 
	 */
	private static final String ECOM_COM_SYSTEM_PROPERTY = "com.is2t.ecom.com.";

	/**
	 * Baudrate values up to this one are ignored and the default baudrate is kept.
	 */
	private final static int MINIMUM_ACCEPTED_BAUDRATE_VALUE = 300;

	/**
	 * Char used to split options.
	 */
	private static final char SEMICOLON = ';';

	/**
	 * Char used to split the protocol from the port.
	 */
	private static final char COLON = ':';
	
	/**
	 * Char used to split a key-value pair.
	 */	
	private static final char EQUAL = '=';
	
	// keys used in the connection string //
	private static final String BAUDRATE = "baudrate";
	private static final String BITSPERCHAR = "bitsperchar";
	private static final String PARITY = "parity";
	private static final String BLOCKING = "blocking";
	private static final String STOPBITS = "stopbits";
	private static final String AUTO_CTS = "autocts";
	private static final String AUTO_RTS = "autorts";

	// accepted values //
	private static final String EVEN = "even";
	private static final String ODD = "odd";
	private static final String ON = "on";


	/**
	 * Constant associated with the resource added to the system (modified resource list).
	 */
	public static final int CONNECTION_ADDED = 1;

	/**
	 * Constant associated with the resource removed from the system (modified resource list).
	 */
	public static final int CONNECTION_REMOVED = 2;

	//temporary arrays of bytes used in synchronized blocks
	private byte[] resourceName;
	private byte[] propertyValue;	
	
	/**
	 * Default maximum size for resources and property values. The value is 32
	 * characters.
	 */
	private static final int DEFAULT_RESOURCE_MAX_SIZE = 32;
	
	/**
	 * New creator for communications.
	 */
	public CommConnectionCreator() {

		// The native side is initialized before any port is registered. The returned count covers
		// the ports present at start, with ids 0 to count - 1.
		int nbStaticConnections = CommConnectionNatives.init();

		// Allocate the buffers according to the Maximum length possible for a resource name and a property value.
		// The default values are 32 but they can be changed through system properties
		String prefix = "com.is2t.ecom." + COMM_CONNECTION_PREFIX + '.';
		// Both buffers are allocated once, marked immortal and shared by all callers of this
		// creator. Every use below locks on resourceName.
		resourceName = allocateByteBuffer(prefix + "resourceName.maxSizesize",DEFAULT_RESOURCE_MAX_SIZE);
		propertyValue = allocateByteBuffer(prefix + "propertyValue.maxSizesize", DEFAULT_RESOURCE_MAX_SIZE);
		
		// create and register the connections of static ports
		int i = nbStaticConnections;
		// Ports are registered from the highest id down to 0. With 3 static ports, ids 2, 1 and 0
		// are registered in that order, each with true.
		while(--i>=0){
			new CommPortImpl(i).register(true);

		}
		// check if HotPlugging is enabled //
		initializeRegistryPump(prefix);
	}

	/**
	 * Allocate a byte buffer.
	 * 
	 * @param propertySize
	 *            Size in the property file.
	 * @param defaultValue
	 *            Default Value.
	 * @return the byte buffer allocated.
	 */
	private byte[] allocateByteBuffer(final String propertySize,
			final int defaultValue) {
		int size = Integer.getInteger(propertySize, defaultValue);
		// One extra byte is kept for the C string terminator, so a size of 32 gives a 33-byte
		// buffer.
		byte[] buffer = new byte[size + 1];
		Immortals.setImmortal(buffer);
		return buffer;
	}

	/**
	 * Manage resource information changes.
	 * 
	 * @param prefix
	 *            properties prefix.
	 */
	private void initializeRegistryPump(String prefix) {
		// com.is2t.ecom.comm.registryPump.
		prefix = prefix + "registryPump.";
		// The pump thread exists only when the system property prefix + "enabled" is "true".
		// Without it, ports added or removed after startup are neither registered nor
		// unregistered.
		boolean enable = Boolean.getBoolean(prefix + "enabled");

		// create this pump only if hot plugging capture is needed //
		if (enable) {
			// create the Registry thread //
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// Polls the native side without pause. MODIFIED_PORT_NO_DATA means nothing
					// changed, and the loop asks again.
					while (true) {
						int portId = CommConnectionNatives.getModifiedPort();
						if (portId != CommConnectionImpl.MODIFIED_PORT_NO_DATA) {
							int status = CommConnectionNatives.getModifiedPortState(portId);
							if (status == CONNECTION_ADDED) {
								// A hot-plugged port is registered with false, unlike the static
								// ports registered with true at startup.
								new CommPortImpl(portId).register(false);
							} else if (status == CONNECTION_REMOVED) {
								// retrieve the anchor of the connection to  unregister //
								Iterator<CommPortImpl> it = DeviceManager.list(CommPortImpl.class);
								while(it.hasNext()){
									CommPortImpl c = it.next();
									if (c.resourceId == portId) {
										// Unregistering under the port lock keeps it consistent
										// with CommHardwareDescriptor, which checks isRegistered
										// under the same lock before using resourceId.
										synchronized (c) {
											c.unregister();
											CommConnectionNatives.unregister(portId);
										}
										break;
									}
								}
							} else {
								// Any other state, including a negative error, ends the pump
								// thread through its uncaught exception handler.
								throw new AssertionError();
							}
						}
					}
				}
			}, "COMMpmp");
			// create the UncaughtExceptionHandler //
			Thread.UncaughtExceptionHandler exceptionHandler = null;
			// The named handler class is created with Class.newInstance, so it needs an accessible
			// no-argument constructor. Any failure there aborts this constructor with an
			// AssertionError.
			String handlerClass = System
					.getProperty(prefix + "exceptionHandler");
			if (handlerClass != null) {
				try {
					exceptionHandler = (Thread.UncaughtExceptionHandler) Class
							.forName(handlerClass).newInstance();
				} catch (Throwable e) {
					throw new AssertionError(e);
				}
			} else {
				// Default exception handler :
				exceptionHandler = new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread t, Throwable e) {
						e.printStackTrace();
					}

				};
			}
			// save exception handler into thread instance //
			t.setUncaughtExceptionHandler(exceptionHandler);

			// set the priority //
			t.setPriority(Integer.getInteger(prefix + "priority", Thread.NORM_PRIORITY));
			// and start the thread //
			t.start();

		}

	}
	
	/**
	 * Open a connection with the given name.
	 * 
	 * @param name
	 *            the name of the connection to open.
	 * @param access
	 *            ignored value to keep API of <a
	 *            href="http://jsr75.sourceforge.net/drafts/#_javax_microedition_io_Connector">Connector</a>
	 * @param timeouts
	 *            ignored value to keep API of <a
	 *            href="http://jsr75.sourceforge.net/drafts/#_javax_microedition_io_Connector">Connector</a>
	 * @return the created connection.
	 * @throws IOException
	 *             if the name is not valid or the connection cannot be opened.
	 */
	public CommConnectionImpl open(String name, int access, boolean timeouts) throws IOException {
		// Stays null until option parsing starts. This lets a malformed port part (message 1) be
		// told apart from a malformed option (message 12, with the option text).
		String currentOption = null;
		try{
			String stopbitsOption=null;
			String parityOption=null;
			int baudrate = CommConnectionImpl.DEFAULT_BAUDRATE;
			byte bitsperchar = DEFAULT_BITSPERCHAR;
			byte stopbits = CommConnectionImpl.STOPBITS_1;
			byte parity = CommConnectionImpl.PARITY_NO;
			
			// Split the first part of the connection string.
			Object[] elements = split(name, SEMICOLON);
			
			// For "comm:com0;baudrate=115200", elements is ["comm:com0", "baudrate=115200"] and
			// port is ["comm", "com0"]. An empty name or a missing port makes the indexing throw,
			// which is reported as message 1.
			Object[] port = split((String) elements[0], COLON);
			if ( ! COMM_CONNECTION_PREFIX.equals(port[0]) ) {
				throw new IOException(Message.at(new ConnectionErrorMessages(),ConnectionErrorMessages.ConnectionHeaderError));}
			String portName = (String) port[1];
			
			// Options are applied from last to first. When a key repeats, its first occurrence is
			// applied last and wins.
			int i = elements.length;
			// Split the parameters of the connection.
			while(--i>=1){
				currentOption = (String) elements[i];
				// An option without '=' or with an empty value has no option[1] and throws. The
				// option is then reported with message 12.
				Object[] option = split(currentOption, EQUAL);
				String optionName = (String) option[0];
				String optionValue = (String) option[1];
				// Option names matching none of the keys below are skipped without error.
				if (BAUDRATE.equals(optionName) ) {
					int value = Integer.parseInt(optionValue);
					// Values up to 300 keep 9600: baudrate=300 gives 9600, while baudrate=1200
					// gives 1200.
					if(value>MINIMUM_ACCEPTED_BAUDRATE_VALUE){baudrate = value;}
					continue;
				} 
				if (BITSPERCHAR.equals(optionName) ) {
					// The parsed value is checked before it is narrowed to a byte, so every value
					// outside 5..9, such as 4, 10 or 261, falls back to 8.
					int value = Integer.parseInt(optionValue);
					if(value< MIN_BITSPERCHAR|| MAX_BITSPERCHAR<value){value=DEFAULT_BITSPERCHAR;}
					bitsperchar = (byte)value;
					continue;
				}
				if( STOPBITS.equals(optionName)) {
					stopbitsOption = currentOption;
					// 1, 2 and 3 are mapped to the native constants, with 3 meaning one and a half
					// stop bits. Other values are passed on as given. If configure rejects them
					// with ERR_STOPBITS, the option text is reported.
					stopbits = (byte) Integer.parseInt(optionValue);
					switch(stopbits){
						case 1: stopbits = CommConnectionImpl.STOPBITS_1;break;
						case 2: stopbits = CommConnectionImpl.STOPBITS_2;break;
						case 3: stopbits = CommConnectionImpl.STOPBITS_1_5;break;
						default:break;
					}
					continue;
				}
				if( PARITY.equals(optionName)) {
					parityOption = currentOption;
					// Any value other than "even" or "odd" leaves PARITY_NO.
					if (EVEN.equals(optionValue)) { 
						parity = CommConnectionImpl.PARITY_EVEN;
					} else if (ODD.equals(optionValue)) {
						parity = CommConnectionImpl.PARITY_ODD;
					}		
					continue;
				}
				// the following options are accepted but not applied
				if( AUTO_CTS.equals(optionName) ) {
					ON.equals(optionValue);
					continue;
				}
				if( AUTO_RTS.equals(optionName) ) {
					ON.equals(optionValue);
					continue;
				}
				if( BLOCKING.equals(optionName) ) {
					ON.equals(optionValue);
					continue;
				}
			}
			
			// A negative result is an error code from opening or from configuring. Each known code
			// becomes an IOException with its own message.
			int resourceId = openAndConfigure(portName, baudrate, bitsperchar, stopbits, parity);
			
			if (resourceId < 0) {
				switch (resourceId) {
					case CommConnectionImpl.ERR_COMM_UNKNOWN: {
						throw new IOException(Message.at(new ConnectionErrorMessages(),ConnectionErrorMessages.UnknownConnectionPort));
					}
					case CommConnectionImpl.ERR_COMM_INVALID: {
						throw new IOException(Message.at(new ConnectionErrorMessages(),ConnectionErrorMessages.InvalidConnectionPort));
					}
					case CommConnectionImpl.ERR_IS_OPEN: {
						throw new IOException(Message.at(new ConnectionErrorMessages(),ConnectionErrorMessages.CommPortAlreadyInUse,new Object[]{portName}));
					}
					case CommConnectionImpl.ERR_TOO_MANY_OPEN_CONNECTIONS: {
						throw new IOException(Message.at(new ej.ecom.support.err.ConnectionErrorMessages(),5));
					}
					case CommConnectionImpl.ERR_BAUDRATE: {
						throw new IOException(Message.at(new ConnectionErrorMessages(),ConnectionErrorMessages.ErrorBaudrate ,new Object[]{String.valueOf(baudrate)}));

					}
					case CommConnectionImpl.ERR_BITSPERCHAR: {
						throw new IOException(Message.at(new ConnectionErrorMessages(),ConnectionErrorMessages.ErrorBitsPerChar ,new Object[]{String.valueOf(bitsperchar)}));

					}
					case CommConnectionImpl.ERR_STOPBITS: {
						throw new IOException(Message.at(new ConnectionErrorMessages(),ConnectionErrorMessages.ErrorStopBits ,new Object[]{stopbitsOption}));

					}
					case CommConnectionImpl.ERR_PARITY: {
						throw new IOException(Message.at(new ConnectionErrorMessages(),ConnectionErrorMessages.ErrorParity ,new Object[]{parityOption}));

					}
					case CommConnectionImpl.ERR_CONF:{
						throw new IOException(Message.at(new ConnectionErrorMessages(),ConnectionErrorMessages.ConnectionConfError));
					}
					default:{
						// Codes with no message of their own are reported by their number.
						throw new IOException(String.valueOf(resourceId));
					}
				}
			}			
			return newCommConnectionImpl(resourceId, baudrate, bitsperchar, stopbits, parity);
		}catch(NumberFormatException e){}
		catch(IndexOutOfBoundsException e){}
		catch(NullPointerException e){}

		// Parsing failures from NumberFormatException, IndexOutOfBoundsException and
		// NullPointerException all end here as an IOException.
		if(currentOption==null){
			throw new IOException(Message.at(new ConnectionErrorMessages(),ConnectionErrorMessages.ConnectionHeaderError));
		}else{
			throw new IOException(Message.at(new ConnectionErrorMessages(),ConnectionErrorMessages.ErrorParser ,new Object[]{currentOption}));
		}

	}

	/**
	 * Open the name with the defined parameters.
	 * <p>
	 * This method first tries to detect the id form of the resource. If id is
	 * detected and that opening this resource fails, then tries to open the
	 * device using this name
	 * 
	 * @param name
	 *            Name of the resource to open.
	 * @param baudrate
	 *            baudrate of the connection
	 * @param bitsperchar
	 *            bitsperchar of the connection
	 * @param opt_stopbits
	 *            stopbits of the connection
	 * @param opt_parity
	 *            parity of the connection
	 * 		
	 * @return the handle of the resource or negative value in case of failure.
	 * @throws IOException 
	 */
	protected int openAndConfigure(String name,final int baudrate,final byte bitsperchar,final byte opt_stopbits, final byte opt_parity) throws IOException {
		int resourceId;
		// A "comN" name can be remapped by the system property com.is2t.ecom.com.N. For example,
		// com.is2t.ecom.com.0=PortA opens PortA instead of id 0.
		int id = parseComId(name);
		boolean done = false; //true if a mapping has been detected
		if(id >=0){			
			// Testing if a user maps this id in the system properties //			
			String propertyName = CommConnectionCreator.ECOM_COM_SYSTEM_PROPERTY + id;
			
			String propertyValue = System.getProperty(propertyName);
			if(propertyValue!=null){
				name = propertyValue.trim();
				done = true;
			}
		}
		// Parsed again because the mapped value can itself be a "comN" id.
		resourceId = parseComId(name);
		if (resourceId >= 0) { // a valid number is given as com: URL
			resourceId = openWithId(resourceId);

			// if the id was given but that the device has not been opened
			// by id retried as name.
			// a mapped port is not retried as name
			if((resourceId < 0) && (!done)){
				resourceId = openWithName(name);
			}
		} else {
			resourceId = openWithName(name);
		}
		if(resourceId<0){return resourceId;}

		// The bit count is turned into the native DATABITS constant, e.g. 7 gives DATABITS_7 (2).
		byte databits = CommConnectionImpl.getDataBitsConstantsFromBitsPerChar(bitsperchar);
		int confResult = CommConnectionNatives.configure(resourceId, baudrate, databits, opt_stopbits,opt_parity);
		if (confResult < 0) {
			// configuration has failed, close the device and return //
			CommConnectionNatives.closeNative(resourceId);
			return confResult;
		}
		return resourceId;
	}
	
	/**
	 * Parse the comId if the resource name is an id like : "com0"
	 *
	 * @param resourceName
	 * @return a non negative value if a valid number follows the com prefix or -1
	 */
	private int parseComId(final String resourceName){
		// check if resourceName start with com and contains a valid number
		if (resourceName.startsWith(CONNECTION_BY_ID_PREFIX)) {
			int resourceId;
			try {
				// Only the text after "com" is parsed: "com12" gives 12, while "com" and "comA"
				// give -1. A negative number is rejected by the check below.
				resourceId = Integer.parseInt(resourceName
						.substring(CONNECTION_BY_ID_PREFIX.length()));
			} catch (NumberFormatException e) {
				return -1; // resourceName isn't a valid comId
			}
			if (resourceId >= 0) {
				return resourceId;
			}
		}
		return -1;// resourceName isn't a valid comId
	}

	/**
	 * Open the id as a connection. Should be redefined by the subclasses that
	 * implements a specific opening policy
	 * 
	 * @param id
	 *            id of the resource to open.
	 * 
	 * @return the handle of the resource or negative value in case of failure.
	 */
	protected int openWithId(int id) {
		return CommConnectionNatives.openWithId(id);
	}

	/**
	 * Open the name as a connection. The driver should associate the name with
	 * the handle
	 * 
	 * @param name
	 *            name of the resource to open.
	 * @return the handle of the resource or negative value in case of failure.
	 */
	protected int openWithName(String name) {
		// resourceName is shared with getName, getPropertyName and getProperty. The lock keeps the
		// converted name intact until the native call has read it.
		synchronized(resourceName){
			SNI.toCString(name, resourceName);
			return  CommConnectionNatives.openWithName(resourceName);
		}
		
	}

	/**
	 * Returns the name of the resource.
	 * 
	 * @param resourceHandle
	 *            handle of the resource.
	 * @return the name of the resource or <code>null</code> if an error
	 *         occurs.
	 */
	public String getName(int resourceHandle) {
		synchronized (resourceName) {
			// The native side is given the full buffer length, including the byte kept for the
			// terminator.
			int res = CommConnectionNatives.getPortName(resourceHandle, resourceName, resourceName.length);
			if (res < 0) {
				return null;
			}
			return SNI.toJavaString(resourceName);
		}
	}

	/**
	 * Returns the name of a property.
	 * 
	 * @param resourceId
	 *            Identifier of the resource.
	 * @param index
	 *            Index of the property.
	 * @return The name of the property or <code>null</code> if an error
	 *         occurs.
	 */
	public String getPropertyName(int resourceId, int index) {
		synchronized (resourceName) {
			int res = CommConnectionNatives.getPropertyName(resourceId, index, resourceName, resourceName.length);
			if (res < 0) {
				return null;
			}			
			return SNI.toJavaString(resourceName);
		}
	}

	/**
	 * Returns the current value of a property.
	 * 
	 * @param resourceId
	 *            Identifier of the resource.
	 * @param propertyName
	 *            Name of the property.
	 * @return the value of the property or <code>null</code> if an error
	 *         occurs.
	 */
	public String getProperty(int resourceId, String propertyName) {
		synchronized (resourceName) {
			// The name is written into resourceName and the value comes back in propertyValue. The
			// single lock on resourceName covers both buffers.
			SNI.toCString(propertyName, resourceName);
			int res = CommConnectionNatives.getProperty(resourceId, resourceName, propertyValue, propertyValue.length);
			if (res < 0) {
				return null;
			}			
			return SNI.toJavaString(propertyValue);
		}
	}

	/**
	 * Create a specific instance of {@link CommConnectionImpl}. Can be
	 * overloaded for a specific connection type. By default returns a
	 * {@link CommConnectionImpl} composed of the specified resource id and the
	 * opening parameters.
	 * 
	 * @param resourceId
	 *            the index of the resource to use.
	 * @param baudrate
	 *            opened baudrate.
	 * @param bitsperchar
	 *            opened bitsperchar.
	 * @param stopbits
	 *            opened stopbits.
	 * @param parity
	 *            opened Parity.
	 * @return The created {@link CommConnectionImpl}
	 * @throws IOException
	 *             if the connecion cannot be created.
	 */
	protected CommConnectionImpl newCommConnectionImpl(int resourceId, int baudrate, byte bitsperchar, byte stopbits, byte parity) throws IOException {
		return new CommConnectionImpl(resourceId, baudrate, bitsperchar, stopbits,parity);
	}

	/**
	 * Split helper.
	 * 
	 * @param string
	 *            string to split.
	 * @param separator
	 *            string delimiter.
	 * @return Array cut with delimiters.
	 * @throws NullPointerException
	 *             if the string is <code>null</code>.
	 * @throws IndexOutOfBoundsException
	 *             if index is < 0 or >= length.
	 */
	private static Object[] split(String string, char separator)
			throws NullPointerException, IndexOutOfBoundsException {
		// Empty pieces are dropped: "a;;b;" gives ["a", "b"], and "" gives an empty array. The
		// runtime type is String[], which the casts in open rely on.
		Object[] array = new String[0];
		int start = 0;
		int end = string.indexOf(separator);
		while (end != -1) {
			String element = string.substring(start, end);
			if (element.length() > 0) {
				array = ArrayTools.add(array, element);
			}
			start = end + 1;
			end = string.indexOf(separator, start);
		}
		String element = string.substring(start, string.length());
		if (element.length() > 0) {
			array = ArrayTools.add(array, element);
		}
		return array;
	}
}
