/*
 * Stand-in for the platform's interface ej.ecom.HardwareDescriptor.
 */
package ej.ecom;

/**
 * Describes the hardware of a device.
 *
 * @param <D>
 *            the type of the device.
 */
public interface HardwareDescriptor<D extends Device> {

    /**
     * @return the name of the hardware.
     */
    String getName();

    /**
     * @param propertyName
     *            the name of a property.
     * @return its value, or null.
     */
    String getProperty(String propertyName);

    /**
     * @return the names of the properties.
     */
    String[] getPropertyNames();

    /**
     * @return the values of the properties, in the order of their names.
     */
    String[] getPropertyValues();
}
