/*
 * Exercises connections on the board's ports, which echo every byte written back to the same
 * connection's input: small and bulk transfers, two ports written at once, 5- and 9-bit words,
 * rate changes, and how close and reclaim release a port.
 */
package ej.ecom.connection.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ej.ecom.io.CommConnection;
import ej.ecom.io.DataBitsInputStream;
import ej.ecom.io.DataBitsOutputStream;
import ej.lang.Resource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

public class CommConnectionTest {

    @After
    public void reclaim() {
        Board.reclaimAll();
    }

    @Test
    public void bytesRoundTripThroughADescriptor() throws IOException {
        CommConnection connection = Board.open("comm:com0;baudrate=115200");
        assertEquals(115200, connection.getBaudrate());
        InputStream in = connection.openInputStream();
        OutputStream out = connection.openOutputStream();
        out.write("hello".getBytes());
        out.flush();
        // After the flush all five bytes are already waiting, so one read takes them whole.
        assertEquals(5, in.available());
        byte[] hello = new byte[5];
        assertEquals(5, in.read(hello));
        assertEquals("hello", new String(hello));

        byte[] large = new byte[5000]; // more than the 2048 bytes of one native write
        for (int i = 0; i < large.length; i++) {
            // The cast wraps values every 256 bytes, so a lost or reordered chunk changes the
            // compared array.
            large[i] = (byte) i;
        }
        out.write(large);
        byte[] back = new byte[large.length];
        // readFully loops until all 5000 bytes arrive, since a single read may return fewer.
        new DataInputStream(in).readFully(back);
        assertArrayEquals(large, back);
    }

    @Test
    public void twoPortsWrittenAtOnceEachReadBackTheirOwnBytes() throws Exception {
        byte[][] sent = { new byte[60000], new byte[60000] };
        // The barrier releases both writers at once so their native writes overlap.
        CyclicBarrier together = new CyclicBarrier(2);
        List<Callable<Void>> writes = new ArrayList<>();
        List<DataInputStream> ins = new ArrayList<>();
        for (int port = 0; port < 2; port++) {
            CommConnection connection = Board.open("comm:com" + port);
            OutputStream out = connection.openOutputStream();
            ins.add(new DataInputStream(connection.openInputStream()));
            byte[] data = sent[port];
            // Port 0 sends only 1s and port 1 only 2s, so any byte crossing between ports fails
            // the comparison.
            Arrays.fill(data, (byte) (port + 1));
            writes.add(() -> {
                together.await();
                for (int off = 0; off < data.length; off += 8) { // many short native writes, both ports at once
                    out.write(data, off, 8);
                }
                return null;
            });
        }
        ExecutorService writers = Executors.newFixedThreadPool(2);
        try {
            for (int round = 0; round < 20; round++) {
                // invokeAll returns when both writers are done and get rethrows a writer's
                // failure; reads start only afterwards, so each port must buffer a whole
                // 60000-byte round.
                for (Future<Void> write : writers.invokeAll(writes)) {
                    write.get();
                }
                for (int port = 0; port < 2; port++) {
                    byte[] back = new byte[sent[port].length];
                    ins.get(port).readFully(back);
                    assertArrayEquals(sent[port], back);
                }
            }
        } finally {
            writers.shutdown();
        }
    }

    @Test
    public void wordsFollowTheSignRulesOfTheirBitsPerChar() throws IOException {
        CommConnection five = Board.open("comm:com0;bitsperchar=5");
        DataBitsInputStream in = (DataBitsInputStream) five.openInputStream();
        DataBitsOutputStream out = (DataBitsOutputStream) five.openOutputStream();
        // Two words of five one-bits: read unsigned the first gives 31, read signed the second
        // gives -1 because its top bit is the sign.
        out.writeBits(0x1F);
        out.writeBits(0x1F);
        assertEquals(31, in.readBits(false));
        assertEquals(-1, in.readBits(true));

        CommConnection nine = Board.open("comm:com1;bitsperchar=9");
        in = (DataBitsInputStream) nine.openInputStream();
        out = (DataBitsOutputStream) nine.openOutputStream();
        short[] shorts = { 1, 200, -3 };
        out.writeBits(shorts, true);
        short[] shortsBack = new short[3];
        assertEquals(3, in.readBits(shortsBack, true));
        assertArrayEquals(shorts, shortsBack);
        // Nine signed bits span -256 to 255, so these ints reach both ends and must come back
        // unchanged when read signed.
        int[] ints = { -256, 255, 7 };
        out.writeBits(ints);
        int[] intsBack = new int[3];
        assertEquals(3, in.readBits(intsBack, true));
        assertArrayEquals(ints, intsBack);
        // write keeps only the low 8 bits of -1, and read returns them as 255 in the 0..255 byte
        // range.
        out.write(-1);
        assertEquals(255, in.read());
    }

    @Test
    public void baudrateChangesAndFallsBackTo9600() throws IOException {
        CommConnection connection = Board.open("comm:com1");
        // setBaudrate returns the rate in force before the call, 9600 at open, and the port's
        // descriptor follows the new rate.
        assertEquals(9600, connection.setBaudrate(57600));
        assertEquals(57600, connection.getBaudrate());
        assertEquals("57600", Board.port("com1").getDescriptor().getProperty("baudrate"));

        // 1234 is not taken: the call returns the previous 57600 and the connection falls back to
        // 9600.
        assertEquals(57600, connection.setBaudrate(1234));
        assertEquals(9600, connection.getBaudrate());
        assertEquals("9600", Board.port("com1").getDescriptor().getProperty("baudrate"));

        // Once closed, the connection reports 9600 and does not take 19200.
        connection.close();
        assertEquals(9600, connection.setBaudrate(19200));
        assertEquals(9600, connection.getBaudrate());
    }

    @Test
    public void streamsOutliveTheirConnectionUntilClosed() throws IOException {
        CommConnection connection = Board.open("comm:com0");
        InputStream in = connection.openInputStream();
        OutputStream out = connection.openOutputStream();
        // Closing the connection leaves both open streams working, so the byte still echoes.
        connection.close();
        out.write(7);
        assertEquals(7, in.read());
        // The port is released only once both streams close; a read on a closed stream must throw.
        in.close();
        out.close();
        try {
            in.read();
            fail("read a closed stream");
        } catch (IOException expected) {
        }
        // This open succeeds only if the port was released, since a held port makes a new open
        // fail.
        Board.open("comm:com0").close();
    }

    @Test
    public void reclaimClosesTheStreamsAndTheConnection() throws IOException {
        CommConnection connection = Board.open("comm:com0");
        InputStream in = connection.openInputStream();
        // The output stream is left unclosed; reclaim must close it too, or the reopen below would
        // find the port held.
        connection.openOutputStream();
        ((Resource) connection).reclaim();
        try {
            in.read();
            fail("read a reclaimed stream");
        } catch (IOException expected) {
        }
        Board.open("comm:com0").close();
    }
}
