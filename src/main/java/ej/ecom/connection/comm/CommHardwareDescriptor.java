/*
 * Exposes a registered comm port's native properties as a hardware descriptor, reading them
 * through the shared connection creator. Each native query holds the port's monitor and first
 * checks registration, because the registry pump unregisters removed ports under that same lock.
 * An unregistered port or a failed lookup yields null or an empty array.
 */
package ej.ecom.connection.comm;

import ej.ecom.HardwareDescriptor;

/**
 * Descriptor for communications resources.
 * 
 */
public class CommHardwareDescriptor implements HardwareDescriptor<CommPortImpl> {

	/**
	 * Hardware port.
	 */
	private CommPortImpl port;

	/**
	 * Creates this descriptor.
	 * 
	 * @param port
	 *            Port to monitor.
	 */
	public CommHardwareDescriptor(CommPortImpl port) {
		this.port = port;
	}

	@Override
	public String getName() {
		return "comm";
	}

	@Override
	public String getProperty(String propertyName) {
		synchronized (port) {
			if (!port.isRegistered()) {
				return null;
			}
			return ConnectionFactory.Creator.getProperty(port.resourceId,
					propertyName);
		}
	}

	@Override
	public String[] getPropertyNames() {
		int nbProperties;
		synchronized (port) {
			if (!port.isRegistered()) {
				return new String[0];
			}
			nbProperties = CommConnectionNatives.getNbProperties(port.resourceId);
		}
		if (nbProperties < 0) {
			return new String[0];
		}
		CommConnectionCreator c = ConnectionFactory.Creator;
		String[] names = new String[nbProperties];
		int i = -1;
		// Registration is rechecked for each index because the port may be removed between
		// iterations, and any failure drops the partial names.
		while (++i < nbProperties) {
			String result;
			synchronized (port) {
				if (!port.isRegistered()) {
					return new String[0];
				}
				result = c.getPropertyName(port.resourceId, i);
			}
			if (result == null) {
				return new String[0];
			}
			names[i] = result;
		}
		return names;
	}

	@Override
	public String[] getPropertyValues() {
		String[] names = getPropertyNames();
		int nbProperties = names.length;
		String[] values = new String[nbProperties];
		int i = -1;
		while (++i < nbProperties) {
			String result = getProperty(names[i]);
			// One missing value empties the whole result, keeping values aligned by index with
			// getPropertyNames.
			if (result == null) {
				return new String[0];
			}
			values[i] = result;
		}
		return values;
	}

}
