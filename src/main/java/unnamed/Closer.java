package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connection;

/**
 * Quiet closing of streams and connections, and the length-prefixed strings of page tags: a
 * 2-byte length followed by that many bytes of UTF-8.
 */
public final class Closer {
    /**
     * Closes a stream or connection, ignoring null and any failure.
     */
    public static void close(Object resource) {
        try {
            if (resource instanceof InputStream)
                ((InputStream) resource).close();
            else if (resource instanceof OutputStream)
                ((OutputStream) resource).close();
            else if (resource instanceof Connection)
                ((Connection) resource).close();
        } catch (Exception e) {
        }
    }

    /**
     * The string whose length prefix sits at offset; an offset of -1 gives the empty string.
     */
    public static String readString(byte[] data, int offset) {
        if (offset < 0)
            return "";
        StringBuffer buffer = new StringBuffer();
        appendString(data, offset + 2, Pile.readShort(data, offset), buffer);
        return buffer.toString();
    }

    public static void appendString(byte[] data, int offset, int length, StringBuffer buffer) {
        try {
            buffer.append(new String(data, offset, length, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            buffer.append(new String(data, offset, length));
        }
    }
}
