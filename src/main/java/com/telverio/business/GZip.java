/*
 * Converts strings to and from gzip-compressed byte arrays held entirely in memory.
 */
package com.telverio.business;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GZip {
    public static byte[] compress(String str) throws IOException {
        // The string length is only an initial capacity hint; the buffer grows as needed.
        ByteArrayOutputStream obj = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(obj);
        gzip.write(str.getBytes());
        // close finishes compression and writes the gzip trailer, so the bytes must be taken only
        // after it.
        gzip.close();
        byte[] b = obj.toByteArray();
        obj.close();
        return b;
    }

    public static String decompress(byte[] b) throws IOException {
        ByteArrayInputStream obj = new ByteArrayInputStream(b);
        GZIPInputStream gzip = new GZIPInputStream(obj);
        InputStreamReader reader = new InputStreamReader(gzip, "UTF-8");
        // Reads in 4096-char chunks; a read may return fewer, so only the first count chars are
        // appended each time.
        char[] read = new char[4096];
        int count;
        StringBuilder builder = new StringBuilder();
        // Closing the BufferedReader also closes the reader, gzip stream and byte stream beneath
        // it.
        try (BufferedReader in = new BufferedReader(reader)) {
            while((count = in.read(read)) != -1) {
                builder.append(read, 0, count);
            }
        }
        return builder.toString();
    }
}
