package ej.ecom.io;

import ej.ecom.Connectable;
import ej.ecom.Device;

/**
 * A CommPort is a Device or a service that can be connect to a CommConnection.
 * 
 */
public interface CommPort extends Device, Connectable{
}
