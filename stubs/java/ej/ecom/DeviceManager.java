/*
 * Stand-in for the platform's class ej.ecom.DeviceManager: only the members this project calls.
 */
package ej.ecom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of devices.
 */
public class DeviceManager {

    /** The registered devices, with the type each is registered under. */
    private static final Map<Device, Class<? extends Device>> DEVICES = new LinkedHashMap<>();

    static synchronized void register(Device device, Class<? extends Device> type) {
        DEVICES.put(device, type);
    }

    static synchronized void unregister(Device device) {
        DEVICES.remove(device);
    }

    /**
     * Lists the devices registered under the given type or one of its subtypes. The iterator runs over a
     * copy, so devices may come and go meanwhile.
     *
     * @param <D>
     *            the type of the devices.
     * @param type
     *            the type of the devices.
     * @return the devices.
     */
    public static synchronized <D extends Device> Iterator<D> list(Class<D> type) {
        List<D> devices = new ArrayList<>();
        for (Map.Entry<Device, Class<? extends Device>> entry : DEVICES.entrySet()) {
            if (type.isAssignableFrom(entry.getValue())) {
                devices.add(type.cast(entry.getKey()));
            }
        }
        return devices.iterator();
    }
}
