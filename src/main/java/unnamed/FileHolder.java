package unnamed;

/**
 * Receives a file handle that is still open, and owns closing it.
 */
public final class FileHolder {
    public FileHandle handle;
}
