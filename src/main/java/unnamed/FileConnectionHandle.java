/*
 * Adapts the Siemens FileConnection API to the FileHandle interface, one connection per instance.
 * The path constructor opens the connection through Connector, and every other instance method
 * forwards to that connection, except listRoots, which asks FileSystemRegistry for the mounted
 * roots. Create instances with the path constructor before using them; the no-argument constructor
 * leaves the instance without a connection.
 */
package unnamed;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

public final class FileConnectionHandle extends FileHandle
{
    /**
     * Null until the path constructor opens it; close() leaves it set, so isClosed() tells whether
     * a connection was ever opened, not whether it is still open.
     */
    private FileConnection connection;

    public FileConnectionHandle() {}

    public FileConnectionHandle(String paramString, int paramInt) throws IOException
    {
        // The field is always null inside the constructor, so the open always happens; paramInt is
        // a Connector access mode such as Connector.READ_WRITE.
        if (isClosed()) {
            this.connection = ((FileConnection)Connector.open(paramString, paramInt));
        }
    }

    public final boolean isClosed()
    {
        if (this.connection == null) {
            return true;
        }
        return false;
    }

    public final String[] listEntries() throws IOException
    {
        // list() yields entry names, which enumerationToArray copies into a String array in the
        // order the connection returns them.
        return enumerationToArray(this.connection.list());
    }

    public final boolean exists()
    {
        return this.connection.exists();
    }

    public final long getSize() throws IOException
    {
        return this.connection.fileSize();
    }

    public final InputStream openInputStream() throws IOException
    {
        return this.connection.openInputStream();
    }

    public final OutputStream openOutputStream() throws IOException
    {
        return this.connection.openOutputStream();
    }

    public final OutputStream openOutputStreamAt(long paramLong) throws IOException
    {
        return this.connection.openOutputStream(paramLong);
    }

    public final void close() throws IOException
    {
        this.connection.close();
    }

    public final void delete() throws IOException
    {
        this.connection.delete();
    }

    public final void create() throws IOException
    {
        this.connection.create();
    }

    public final boolean isDirectory()
    {
        return this.connection.isDirectory();
    }

    public final boolean canRead()
    {
        return this.connection.canRead();
    }

    public final boolean canWrite()
    {
        return this.connection.canWrite();
    }

    public final boolean isHidden()
    {
        return this.connection.isHidden();
    }

    public final long lastModified()
    {
        return this.connection.lastModified();
    }

    public final void rename(String paramString) throws IOException
    {
        this.connection.rename(paramString);
    }

    public final String[] listRoots()
    {
        // Does not touch the connection, so it also works on an instance built with the
        // no-argument constructor.
        return enumerationToArray(FileSystemRegistry.listRoots());
    }

    public final long availableSize()
    {
        return this.connection.availableSize();
    }
}
