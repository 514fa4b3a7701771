package ej.ecom.connection.comm;

/**
 * Native usart methods.
 * 
 */
public class CommConnectionNatives {
	
	/**
	 * Initializes the deployed communications resources. 
	 * @return the number of available usart resources. It corresponds to initially present connections
	 */
	native public static int init(); 
	
	/**
	 * Open a usart connection based on its identifier.
	 * @param resourceId The identifier of the resource to open.
	 * @return negative value in case of failure or the positive identifier handled by the VEE port if successful.
	 */
	native public static int openWithId(int resourceId); 

	/**
	 * Open a usart connection based on its name.
	 * @param name the name of the resource to open.
	 * @return negative value in case of failure or the positive identifier handled by the VEE port if successful.
	 */
	native public static int openWithName(byte[] name);

	/**
	 * Configure a usart connection with specific parameters.
	 * @param resourceId The identifier of the resource to configure.
	 * @param baudrate The baudrate of the connection.
	 * @param databits The databits
	 * @param stopbits The stopbits
	 * @param parity The parity
	 * @return negative value in case of failure.
	 */
	native public static int configure(
			int resourceId,
			int baudrate,
			int databits,
			int stopbits,
			int parity); 
	
	/**
	 * Close a usart connection
	 * @param resourceId The identifier of the resource.
	 */
	native public static void closeNative(int resourceId);
	
	/**
	 * Retrieve a modified port for registration pump.
	 * @return The modified port or {@link CommConnectionImpl#MODIFIED_PORT_NO_DATA} if no port was modified.
	 */
	static native public int getModifiedPort();
	
	/**
	 * Retrieve the modified state of a port used in a communication.
	 * @param resourceId Identifier of the resource.
	 * @return	{@link CommConnectionCreator#CONNECTION_ADDED} if the port was added,
	 * 			{@link CommConnectionCreator#CONNECTION_REMOVED} if the port was removed,
	 * 			a negative value if an error occurs.
	 */
	static native public int getModifiedPortState(int resourceId);
	
	/**
	 * Returns the name of the resource.
	 * @param resourceId Identifier of the resource.
	 * @param name Target buffer used to store the name of the resource.
	 * @param size Size of the buffer.
	 * @return	negative value in case of failure or 0 otherwise.
	 */
	static native public int getPortName(int resourceId, byte[] name, int size);
	
	/**
	 * Returns the platform identifier of the resource.
	 * @param resourceId Identifier of the resource.
	 * @return platform identifier or negative value on error.
	 */
	static native public int getPlatformID(int resourceId);
	
	/**
	 * Returns the number of properties defined for the resource.
	 * @param resourceId Identifier of the resource.
	 * @return number of properties or negative value on error.
	 */	
	static native public int getNbProperties(int resourceId);
	
	/**
	 * Returns the name of a property's resource.
	 * @param resourceId Identifier of the resource.
	 * @param index Index of the property's resource to get.
	 * @param name Target buffer used to store the name of the property's resource.
	 * @param size Size of the buffer.
	 * @return	negative value in case of failure or 0 otherwise.
	 */
	static native public int getPropertyName(int resourceId, int index, byte[] name, int size);
	
	/**
	 * Get the value of a resource's property.
	 * @param resourceId Identifier of the stream.
	 * @param name Name of the property to get.
	 * @param value Target buffer to store the request property.
	 * @param size Size of the buffer.
	 * @return	negative value in case of failure or 0 otherwise.
	 */
	static native public int getProperty(
        int resourceId,
        byte[] name,
        byte value[],
        int size);
	

	/**
	 * Unregister a port from list of registered ports.
	 * 
	 * @param resourceId
	 *            The identifier of the resource to unregister.
	 */
	static native void unregister(int resourceId);
}
