package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FileHandle for a phone whose only file access is the Generic Connection Framework.
 */
public final class StreamFileHandle extends FileHandle {
    public StreamFileHandle() {
    }

    public StreamFileHandle(String url, int mode) throws IOException {
    }

    public boolean isClosed() { return true; }
    public String[] listEntries() throws IOException { throw new IOException(); }
    public boolean exists() { return false; }
    public long getSize() throws IOException { return -1; }
    public InputStream openInputStream() throws IOException { throw new IOException(); }
    public OutputStream openOutputStream() throws IOException { throw new IOException(); }
    public OutputStream openOutputStreamAt(long offset) throws IOException { throw new IOException(); }
    public void close() throws IOException { }
    public void delete() throws IOException { throw new IOException(); }
    public void create() throws IOException { throw new IOException(); }
    public boolean isDirectory() { return false; }
    public boolean canRead() { return false; }
    public boolean canWrite() { return false; }
    public boolean isHidden() { return false; }
    public long lastModified() { return 0; }
    public void rename(String name) throws IOException { throw new IOException(); }
    public String[] listRoots() { return new String[0]; }
    public long availableSize() { return -1; }
}
