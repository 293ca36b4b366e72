package unnamed;

/**
 * A saved page: its kind, title and address.
 */
public final class PageEntry {
    public byte type;
    public String title;
    public String address;
}
