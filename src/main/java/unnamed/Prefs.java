package unnamed;

/**
 * The folders the file dialogs start in.
 */
public final class Prefs {
    public static String browsePath = "/";
    public static String savePath = "/";
}
