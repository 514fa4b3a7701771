/*
 * Represents one serial port device bound to a native resource id and registered under the
 * CommPortImpl class key. Its name comes from the native platform id while registered, and
 * openConnection builds a "comm:" descriptor from that name and passes it to the shared connection
 * creator.
 */
package ej.ecom.connection.comm;

import ej.ecom.AbstractDevice;
import ej.ecom.Device;
import ej.ecom.HardwareDescriptor;
import ej.ecom.io.CommConnection;
import ej.ecom.io.CommPort;

import java.io.IOException;

/**
 * Default implementation of the <code>CommPort</code> device.
 * 
 * @see ej.ecom.io.CommPort
 */
public class CommPortImpl extends AbstractDevice implements CommPort {

    /** The internal resource id */
    public int resourceId;

    /** The serial descriptor. */
    public HardwareDescriptor<CommPortImpl> descriptor;

    /**
     * Creates a newCommPort with the specified resource id.
     * 
     * @param resourceId
     *            the resource id
     */
    public CommPortImpl(int resourceId) {
        this.resourceId = resourceId;
        this.descriptor = new CommHardwareDescriptor(this);
    }

    public void register(boolean staticDevice) {
        this.register(CommPortImpl.class, staticDevice);
    }
    
    public synchronized void unregister() {
        super.unregister();
    }


    public CommConnection openConnection(String args) throws IOException {
        // For platform id 2 and args "x" the descriptor is "comm:com2;x"; it is opened with mode 0
        // and timeouts off, straight through the creator rather than ConnectionFactory.open.
        String url = "comm:" + this.getName() + ";" + args;
        return ConnectionFactory.Creator.open(url, 0, false);
    }
    
    public HardwareDescriptor<CommPortImpl> getDescriptor() {
        return descriptor;
    }

    public synchronized String getName() {
        String result = null;
        if (isRegistered()) {
            int platformId = CommConnectionNatives.getPlatformID(resourceId);
            // A negative platform id falls back to the name the creator keeps for this resource;
            // an unregistered port, or a null name, yields "UNKNOWN".
            if (platformId >= 0) {
                result = "com" + platformId;
            } else {
                result = ConnectionFactory.Creator.getName(resourceId);
            }
        }
        if (result == null)
            result = "UNKNOWN";
        return result;
    }

    public Device getParent() {
        return null;
    }

    public Device[] getChildren() {
        return new Device[0];
    }
}
