package unnamed;

/**
 * Where the app keeps its own files.
 */
public final class Config {
    public static String rootPath = "/";
}
