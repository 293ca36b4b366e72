package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * FileHandle for a phone whose only file access is the Generic Connection Framework: each member
 * opens a stream connection on the url. What such a connection can't tell comes back as
 * FileConnection gives it (0 for a time, -1 for free space); what it can't do throws IOException.
 */
public final class StreamFileHandle extends FileHandle {
    private String url;
    private int mode;

    public StreamFileHandle() {
    }

    public StreamFileHandle(String url, int mode) throws IOException {
        this.url = url;
        this.mode = mode;
    }

    public boolean isClosed() { return url == null; }
    public String[] listEntries() throws IOException { throw new IOException("list"); }

    public boolean exists() {
        try {
            openInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // A stream tells no size: the file is read through.
    public long getSize() throws IOException {
        InputStream in = openInputStream();
        try {
            byte[] buffer = new byte[512];
            long size = 0;
            for (int n; (n = in.read(buffer)) >= 0;)
                size += n;
            return size;
        } finally {
            in.close();
        }
    }

    public InputStream openInputStream() throws IOException { return Connector.openInputStream(url); }
    public OutputStream openOutputStream() throws IOException { return Connector.openOutputStream(url); }

    public OutputStream openOutputStreamAt(long offset) throws IOException {
        if (offset != 0)
            throw new IOException("seek");
        return openOutputStream();
    }

    public void close() throws IOException { url = null; }
    public void delete() throws IOException { throw new IOException("delete"); }

    // An output stream opened and closed on a new name leaves an empty file.
    public void create() throws IOException {
        if (exists())
            throw new IOException("exists");
        openOutputStream().close();
    }

    public boolean isDirectory() { return url.endsWith("/"); }
    public boolean canRead() { return exists(); }
    public boolean canWrite() { return (mode & Connector.WRITE) != 0; }
    public boolean isHidden() { return false; }
    public long lastModified() { return 0; }
    public void rename(String name) throws IOException { throw new IOException("rename"); }
    public String[] listRoots() { return new String[0]; }
    public long availableSize() { return -1; }
}
