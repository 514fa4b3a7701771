package ej.ecom.connection.comm;

/**
 * Native usart input stream methods.
 * 
 */
public class CommInputStreamNatives {
	
	/**
	 * Read a character from the resource.
	 * @param resourceId The identifier of the resource.
	 * @return a positive integer giving the read character or a negative value in case of failure.
	 */
	native public static int readData(int resourceId);
	
	/**
	 * Return the number of available characters on the resource.
	 * @param resourceId The identifier of the resource.
	 * @return the number of available characters.
	 */
	native public static int available(int resourceId);
	
	/**
	 * Open the input stream on the resource.
	 * @param resourceId The identifier of the resource.
	 * @return the result of the operation on the resource:
	 * <br> CommConnectionImpl.OK : can open a new stream.
	 * <br> CommConnectionImpl.ERR_OOM : no more space to manage a new stream.
	 * <br> another negative value : an error occurs.
	 */
	native public static int openUsartInput(int resourceId);
	
	/**
	 * Close the input stream.
	 * 
	 * @param resourceId The identifier of the resource.
	 */
	native public static void closeUsartInput(int resourceId);


}
