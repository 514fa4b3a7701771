/*
 * Stand-in for the platform's interface ej.error.ErrorMessages.
 */
package ej.error;

/**
 * A set of indexed error messages.
 */
public interface ErrorMessages {

    /**
     * @return the category of these messages.
     */
    String category();

    /**
     * @param index
     *            the index of a message.
     * @return the text of the message.
     */
    String messageAt(int index);
}
