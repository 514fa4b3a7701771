/*
 * Opens a comm connection through the shared static Creator, which CommPortImpl also uses, then
 * reports the new connection to the resource manager.
 */
package ej.ecom.connection.comm;

import ej.ecom.io.Connection;
import ej.lang.ResourceManager;

import java.io.IOException;

/**
 * Commport connection factory implementation.
 * 
 */
public class ConnectionFactory implements ej.ecom.io.ConnectionFactory {

    /** The connection creator. */
    public static CommConnectionCreator Creator = new CommConnectionCreator();

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        CommConnectionImpl c = Creator.open(name, mode, timeouts);
        ResourceManager rm = ResourceManager.getResourceManager();
        // With no resource manager the connection is returned unreported.
        if (rm != null)
            rm.resourceCreated(c);
        return c;
    }
}
