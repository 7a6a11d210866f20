/*
 * Converts text to a single-line Base64 string of its GZIP-compressed UTF-8 bytes, and gunzip
 * reverses gzip. IO errors are wrapped as unchecked exceptions: IllegalStateException from gzip,
 * IllegalArgumentException from gunzip, where input that is not GZIP data ends up.
 */
package com.dradetor.mobile.register.common.libary;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Text packed as GZIP and then Base64 on one line, for stored settings and the member server. */
public class ZipUtils {

    public static String gzip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
            // close writes the GZIP trailer, so the bytes are taken only after it; reading them
            // earlier would give incomplete data.
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String gunzip(String text) {
        try {
            // trim removes surrounding whitespace such as a trailing newline, and DEFAULT decoding
            // also accepts line breaks inside the Base64.
            InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(text.trim(), Base64.DEFAULT)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the decompressed bytes in 4096-byte chunks until read reports the end of the
            // stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
