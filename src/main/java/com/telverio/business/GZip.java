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
        ByteArrayOutputStream obj = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(obj);
        gzip.write(str.getBytes());
        gzip.close();
        byte[] b = obj.toByteArray();
        obj.close();
        return b;
    }

    public static String decompress(byte[] b) throws IOException {
        ByteArrayInputStream obj = new ByteArrayInputStream(b);
        GZIPInputStream gzip = new GZIPInputStream(obj);
        InputStreamReader reader = new InputStreamReader(gzip, "UTF-8");
        BufferedReader in = new BufferedReader(reader);
        String read;
        StringBuilder builder = new StringBuilder();
        while((read = in.readLine()) != null) {
            builder.append(read + "\r\n");
        }
        return builder.toString();
    }
}
