package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The text table of the user interface: the resource /strings.txt, one "index=text" a line.
 */
public final class Strings {
    private static Hashtable table;

    /**
     * Text index of the table, or null for an index the table lacks.
     */
    public static synchronized String get(int index) {
        if (table == null) {
            table = new Hashtable();
            InputStream input = Strings.class.getResourceAsStream("/strings.txt");
            try {
                InputStreamReader reader = new InputStreamReader(input, "UTF-8");
                StringBuffer line = new StringBuffer();
                for (int c; (c = reader.read()) != -1;) {
                    if (c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    String text = line.toString();
                    int split = text.indexOf('=');
                    table.put(new Integer(Integer.parseInt(text.substring(0, split))), text.substring(split + 1));
                    line.setLength(0);
                }
            } catch (Exception e) {
            } finally {
                Closer.close(input);
            }
        }
        return (String) table.get(new Integer(index));
    }
}
