/*
 * Stand-in for the platform's class ej.error.Message: only the members this project calls.
 */
package ej.error;

/**
 * Builds error messages.
 */
public class Message {

    /**
     * Builds a message from its category, index and text.
     *
     * @param messages
     *            the message set.
     * @param index
     *            the index of the message.
     * @return the message, such as "ECOM-COMM-3: The com port is unavailable."
     */
    public static String at(ErrorMessages messages, int index) {
        return at(messages, index, new Object[0]);
    }

    /**
     * Builds a message from its category, index and text, followed by the arguments.
     *
     * @param messages
     *            the message set.
     * @param index
     *            the index of the message.
     * @param arguments
     *            the values that follow the text.
     * @return the message, such as "ECOM-COMM-6: Unsupported baudrate: 1234"
     */
    public static String at(ErrorMessages messages, int index, Object[] arguments) {
        StringBuilder message = new StringBuilder(messages.category()).append('-').append(index).append(": ")
                .append(messages.messageAt(index).trim());
        for (Object argument : arguments) {
            message.append(' ').append(argument);
        }
        return message.toString();
    }
}
