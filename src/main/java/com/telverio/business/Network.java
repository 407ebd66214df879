/*
 * Frames byte arrays over streams: sendBytes writes an 8-byte big-endian length and then the
 * payload, and receiveBytes reads that length and then up to that many bytes. Receiving checks for
 * data through dataAvailable, waiting up to 2000 ms each time for more, so a stalled sender yields
 * a shorter array instead of blocking indefinitely.
 */
package com.telverio.business;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class Network {
    public static void sendBytes(byte[] theBytes, OutputStream outputStream) throws IOException {
        // ByteBuffer writes big-endian, so a 300-byte payload gets the prefix 00 00 00 00 00 00 01
        // 2C.
        byte[] dataLengthBytes = ByteBuffer.allocate(8).putLong(theBytes.length).array();
        outputStream.write(dataLengthBytes, 0, dataLengthBytes.length);

        outputStream.write(theBytes);
    }

    public static byte[] receiveBytes(InputStream inputStream) throws IOException, InterruptedException {
        byte[] fulldata = new byte[0];

        byte[] dataLengthBytes = new byte[8];
        int offset = 0;
        // read may return fewer bytes than asked, so the header is filled in a loop; end of stream
        // before 8 bytes throws EOFException.
        while (offset < dataLengthBytes.length) {
            int count = inputStream.read(dataLengthBytes, offset, dataLengthBytes.length - offset);
            if (count < 0)
                throw new EOFException();
            offset += count;
        }

        long dataLength = ByteBuffer.wrap(dataLengthBytes).getLong();

        // A zero or negative length returns the empty array without reading further.
        if (dataLength > 0) {
            ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            // Stops once the declared length is reached or no data arrives within 2000 ms; in the
            // second case the partial data is returned without an error, so the array can be
            // shorter than declared.
            while (byteOS.size() < dataLength && Network.dataAvailable(inputStream, 2000)) {
                // Caps each read at the buffer size and at the bytes still owed, so no bytes of a
                // following frame are consumed; with 1500 declared and 1024 already read, the next
                // read asks for 476.
                int toRead = (int) Math.min(data.length, dataLength - byteOS.size());
                int count = inputStream.read(data, 0, toRead);
                if (count < 0)
                    throw new EOFException();
                byteOS.write(data, 0, count);
            }
            fulldata = byteOS.toByteArray();
        }

        return fulldata;
    }

    /**
     * Reverses the array in place and returns that same array.
     */
    private static byte[] arrayReverse(byte[] array) {
        byte temp;
        for(int i = 0; i < array.length/2; i++) {
            temp = array[i];
            array[i] = array[array.length-i-1];
            array[array.length-i-1] = temp;
        }
        return array;
    }

    public static Boolean dataAvailable(InputStream inputStream, int timeout) throws InterruptedException, IOException {
        long end = System.currentTimeMillis() + timeout;
        // Polls every 10 ms until bytes are reported or the timeout passes, then answers from a
        // final available() check.
        while (inputStream.available() == 0 && System.currentTimeMillis() < end)
            Thread.sleep(10);
        return inputStream.available() > 0;
    }
}
