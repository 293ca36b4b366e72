/*
 * Adapts JSR-75's FileConnection to FileHandle. Each method passes straight to the one connection
 * opened by the URL constructor, except listRoots, which asks the platform's FileSystemRegistry.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * FileHandle on JSR-75's FileConnection.
 */
public final class JavaFileHandle extends FileHandle {
    /**
     * Stays null on a handle built with no URL. Every method but isClosed and listRoots reads it,
     * so they need a connection first.
     */
    private FileConnection connection;

    public JavaFileHandle() {
    }

    /**
     * Opens url in a Connector mode such as Connector.READ. A URL that cannot be opened throws
     * before the handle exists.
     */
    public JavaFileHandle(String url, int mode) throws IOException {
        connection = (FileConnection) Connector.open(url, mode);
    }

    /**
     * Also true before any connection is set, so it is the test to use on a handle built empty.
     */
    public boolean isClosed() { return connection == null || !connection.isOpen(); }
    public String[] listEntries() throws IOException { return enumerationToArray(connection.list()); }
    public boolean exists() { return connection.exists(); }
    public long getSize() throws IOException { return connection.fileSize(); }
    public InputStream openInputStream() throws IOException { return connection.openInputStream(); }
    public OutputStream openOutputStream() throws IOException { return connection.openOutputStream(); }
    /**
     * Starts writing at byte offset in the file instead of at its start.
     */
    public OutputStream openOutputStreamAt(long offset) throws IOException { return connection.openOutputStream(offset); }
    public void close() throws IOException { connection.close(); }
    public void delete() throws IOException { connection.delete(); }
    public void create() throws IOException { connection.create(); }
    public boolean isDirectory() { return connection.isDirectory(); }
    public boolean canRead() { return connection.canRead(); }
    public boolean canWrite() { return connection.canWrite(); }
    public boolean isHidden() { return connection.isHidden(); }
    public long lastModified() { return connection.lastModified(); }
    public void rename(String name) throws IOException { connection.rename(name); }
    public String[] listRoots() { return enumerationToArray(FileSystemRegistry.listRoots()); }
    public long availableSize() { return connection.availableSize(); }
}
