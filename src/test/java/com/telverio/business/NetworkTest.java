/*
 * Tests Network and GZip over a TCP connection on the loopback address; each test gets a new
 * client and server socket pair from connect, and close releases them. The framing tests pair the
 * app's code with hand-written Java I/O on the other side. Either Network.sendBytes is read back
 * with DataInputStream, or data written by hand is read with Network.receiveBytes. This checks
 * each side against the plain big-endian long length format. The timing test bounds elapsed times
 * against the timeout and 1.5 seconds.
 */
package com.telverio.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The data socket's framing: 8-byte big-endian length + gzip, over a real local socket pair. */
public class NetworkTest {
    private ServerSocket listener;
    private Socket client, server;

    @Before
    public void connect() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // client; accept returns because the client has already connected.
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        server = listener.accept();
    }

    @After
    public void close() throws IOException {
        client.close();
        server.close();
        listener.close();
    }

    /** The app's request comes back unchanged, and a server's UTF-8 reply keeps its accents. */
    @Test
    public void gzipRoundTripAndUtf8Reply() throws IOException {
        String request = "<TelveRio>\n<Squadra><Nome>Real Mario</Nome></Squadra>\n</TelveRio>";
        // This is a round trip through GZip's own pair; the reply below is compressed by the JDK
        // instead, to check that decompress reads outside data as UTF-8.
        assertEquals(request, GZip.decompress(GZip.compress(request)));

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(reply)) {
            gzip.write("<Text>Il torneo è iniziato</Text>".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("<Text>Il torneo \u00e8 iniziato</Text>", GZip.decompress(reply.toByteArray()));
    }

    /** sendBytes writes a big-endian 8-byte length before the data; receiveBytes stops at each frame's end. */
    @Test
    public void sendBytesFramesAndReceiveBytesKeepsFrameBoundaries() throws Exception {
        byte[] first = new byte[5000];
        new Random(7).nextBytes(first);
        OutputStream out = client.getOutputStream();
        Network.sendBytes(first, out);
        // An empty frame still sends its 8-byte length of 0, which receiveBytes must give back as
        // an empty array.
        Network.sendBytes(new byte[0], out);
        Network.sendBytes(GZip.compress("ok"), out);

        DataInputStream in = new DataInputStream(server.getInputStream());
        // readLong reads 8 bytes in big-endian order, the order sendBytes must use: 5000 arrives
        // as 00 00 00 00 00 00 13 88.
        assertEquals(5000L, in.readLong());
        byte[] body = new byte[5000];
        in.readFully(body);
        assertArrayEquals(first, body);
        assertEquals(0, Network.receiveBytes(in).length);
        assertEquals("ok", GZip.decompress(Network.receiveBytes(in)));
    }

    /** A reply arriving in pieces is read whole, without taking bytes of the next frame. */
    @Test
    public void receiveBytesWaitsForAFrameSentInPieces() throws Exception {
        byte[] reply = new byte[3000];
        new Random(3).nextBytes(reply);
        // The writer sends the length, then 10 bytes, then the rest, with a 100 ms pause between
        // parts. The last flush also carries a second 2-byte frame.
        Thread writer = new Thread(() -> {
            try {
                DataOutputStream out = new DataOutputStream(server.getOutputStream());
                out.writeLong(reply.length);
                out.flush();
                Thread.sleep(100);
                out.write(reply, 0, 10);
                out.flush();
                Thread.sleep(100);
                out.write(reply, 10, reply.length - 10);
                out.writeLong(2);
                out.write(new byte[]{4, 2});
                out.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        // The second read gets {4, 2} only if the first one stopped exactly after the 3000 body
        // bytes.
        assertArrayEquals(reply, Network.receiveBytes(client.getInputStream()));
        assertArrayEquals(new byte[]{4, 2}, Network.receiveBytes(client.getInputStream()));
        // join makes the writer finish with the socket before close runs.
        writer.join();
    }

    /** A silent server gives false once the timeout ends; data sent during the wait gives true at once. */
    @Test
    public void dataAvailableWaitsUpToTheTimeout() throws Exception {
        long start = System.currentTimeMillis();
        // Nothing has been written yet, so dataAvailable must wait the full 300 ms and give false.
        assertFalse(Network.dataAvailable(client.getInputStream(), 300));
        long waited = System.currentTimeMillis() - start;
        // The lower bound checks that the timeout is honoured; the upper bound of 1500 ms allows
        // for scheduling delay.
        assertTrue("waited " + waited, waited >= 300 && waited < 1500);

        Thread writer = new Thread(() -> {
            try {
                Thread.sleep(150);
                // A single byte arrives after 150 ms. With a 5000 ms timeout, a result within 1500
                // ms shows dataAvailable returns when data comes, not at the timeout.
                server.getOutputStream().write(1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        start = System.currentTimeMillis();
        writer.start();
        assertTrue(Network.dataAvailable(client.getInputStream(), 5000));
        waited = System.currentTimeMillis() - start;
        assertTrue("waited " + waited, waited < 1500);
        writer.join();
    }
}
