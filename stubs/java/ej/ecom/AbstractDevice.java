/*
 * Stand-in for the platform's class ej.ecom.AbstractDevice: only the members this project calls.
 */
package ej.ecom;

/**
 * A device that registers itself with the {@link DeviceManager}.
 */
public abstract class AbstractDevice implements Device {

    /** Whether the device is registered. */
    private volatile boolean registered;

    /**
     * Registers this device under the given type.
     *
     * @param type
     *            the type the device is listed under.
     * @param staticDevice
     *            whether the device was present at start-up.
     */
    protected void register(Class<? extends Device> type, boolean staticDevice) {
        DeviceManager.register(this, type);
        registered = true;
    }

    /**
     * Unregisters this device.
     */
    protected void unregister() {
        registered = false;
        DeviceManager.unregister(this);
    }

    /**
     * @return whether this device is registered.
     */
    public boolean isRegistered() {
        return registered;
    }
}
