/*
 * Stand-in for the platform's interface ej.ecom.Device.
 */
package ej.ecom;

/**
 * A device of the system.
 */
public interface Device {

    /**
     * @return the name of the device.
     */
    String getName();

    /**
     * @return the parent device, or null.
     */
    Device getParent();

    /**
     * @return the child devices.
     */
    Device[] getChildren();

    /**
     * @return the descriptor of the device.
     */
    HardwareDescriptor<? extends Device> getDescriptor();
}
