/*
 * Checks the errors and fallbacks of opening "comm:" descriptors through the board's shared
 * factory.
 */
package ej.ecom.connection.comm;

import static org.junit.Assert.assertEquals;

import ej.ecom.io.BitsInput;
import ej.ecom.io.BitsOutput;
import ej.ecom.io.CommConnection;
import ej.error.Message;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

public class CommConnectionCreatorTest {

    private static final ConnectionErrorMessages MESSAGES = new ConnectionErrorMessages();

    @After
    public void reclaim() {
        Board.reclaimAll();
    }

    @Test
    public void openReportsEachErrorWithItsMessage() throws IOException {
        // Each bad descriptor must fail with the table message at that index, formatted with the
        // fragment the factory names: the bare value for a rate, but the whole option for
        // stopbits.
        Board.assertOpenFails("serial:com0", Message.at(MESSAGES, 1));
        Board.assertOpenFails("comm:com0;baudrate", Message.at(MESSAGES, 12, new Object[] { "baudrate" }));
        Board.assertOpenFails("comm:com9", Message.at(MESSAGES, 3));
        Board.assertOpenFails("comm:com0;baudrate=1234", Message.at(MESSAGES, 6, new Object[] { "1234" }));
        Board.assertOpenFails("comm:com0;stopbits=4", Message.at(MESSAGES, 8, new Object[] { "stopbits=4" }));
        // This open holds UART0 until the reclaim after the test, so the second open of the same
        // port must fail.
        Board.open("comm:UART0");
        Board.assertOpenFails("comm:UART0", Message.at(MESSAGES, 5, new Object[] { "UART0" }));
    }

    @Test
    public void comIdFollowsItsSystemPropertyMapping() throws IOException {
        // Opening UART1 by name then fails because com7 already holds it, which shows the mapping
        // applied; the finally drops the property so later tests see no com7.
        System.setProperty("com.is2t.ecom.com.7", "UART1");
        try {
            Board.open("comm:com7");
            Board.assertOpenFails("comm:UART1", Message.at(MESSAGES, 5, new Object[] { "UART1" }));
        } finally {
            System.clearProperty("com.is2t.ecom.com.7");
        }
    }

    @Test
    public void optionsOutOfRangeFallBackToTheirDefaults() throws IOException {
        // A rate of 300 opens at 9600 and 261 bits per char gives 8-bit words, while 1234 above is
        // rejected at open.
        CommConnection connection = Board.open("comm:com0;baudrate=300;bitsperchar=261");
        assertEquals(9600, connection.getBaudrate());
        assertEquals(8, ((BitsInput) connection.openInputStream()).getLength());
        assertEquals(8, ((BitsOutput) connection.openOutputStream()).getLength());
    }
}
