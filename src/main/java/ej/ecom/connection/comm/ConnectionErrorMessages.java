/*
 * Maps the numeric error codes of the comm connection classes to message text under the
 * "ECOM-COMM" category. Callers pass an instance and a code to Message.at, as the output stream
 * does with ErrorOOM_TX when the native TX buffer cannot be created.
 */
package ej.ecom.connection.comm;

import ej.error.ErrorMessages;

/**
 * Error messages for the com connection.
 */
public class ConnectionErrorMessages implements ErrorMessages {
    
    /**
     * Codes run contiguously from 1 to 12, and each needs a matching case in messageAt or it falls
     * to the default text.
     */
    public static final int ConnectionHeaderError = 1;
    public static final int InvalidConnectionPort = 2;
    public static final int UnknownConnectionPort = 3;
    public static final int ConnectionConfError = 4;
    public static final int CommPortAlreadyInUse = 5;
    public static final int ErrorBaudrate = 6;
    public static final int ErrorBitsPerChar = 7;
    public static final int ErrorStopBits = 8;
    public static final int ErrorParity = 9;
    public static final int ErrorOOM_RX = 10;
    public static final int ErrorOOM_TX = 11;
    public static final int ErrorParser = 12;
    
    public String category() {
        return "ECOM-COMM";
    }
    
    
    public String messageAt(int index) {
        switch (index) {
        case ConnectionHeaderError:
            return "Invalid connection descriptor: must start with \"comm:\"";
        case InvalidConnectionPort:
            return "The com port value is not a number.";
        case UnknownConnectionPort:
            return "The com port is unavailable.";
        case ConnectionConfError:
            return "Invalid connection descriptor.";
        case CommPortAlreadyInUse:
            return "Port already is use.";
        case ErrorBaudrate:
            // Several of these texts end in a colon or trailing space and carry no value
            // themselves.
            return "Unsupported baudrate:";
        case ErrorBitsPerChar:
            return "Unsupported bits per char:";
        case ErrorStopBits:
            return "Unsupported stop bits:";
        case ErrorParity:
            return "Unsupported parity:";
        case ErrorOOM_RX:
            return "The input stream cannot be opened because native driver is not able to create a RX buffer to store the incoming data. ";
        case ErrorOOM_TX:
            return "The output stream cannot be opened because native driver is not able to create a TX buffer to store the outgoing data. ";
        case ErrorParser:
            return "This option cannot be parsed: ";
        default:
            // Any other index, such as 42, yields "Unknown error (42)"; the ')' is a char, which
            // string concatenation prints as text.
            return "Unknown error ("+index+')';
        }
    }
    
}
