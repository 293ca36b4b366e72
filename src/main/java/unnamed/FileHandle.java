package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

public abstract class FileHandle
{
    public abstract boolean isClosed();

    public abstract String[] listEntries() throws IOException;

    public abstract boolean exists();

    public abstract long getSize() throws IOException;

    public abstract InputStream openInputStream() throws IOException;

    public abstract OutputStream openOutputStream() throws IOException;

    /**
     * Opens a stream that starts writing at the given byte offset in the file instead of at its
     * start.
     */
    public abstract OutputStream openOutputStreamAt(long paramLong) throws IOException;

    public abstract void close() throws IOException;

    public abstract void delete() throws IOException;

    public abstract void create() throws IOException;

    public abstract boolean isDirectory();

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract boolean isHidden();

    public abstract long lastModified();

    public abstract void rename(String paramString) throws IOException;

    public abstract String[] listRoots();

    public abstract long availableSize();

    // Finds a usable file name in the given directory; on repeated failures falls back to generated names.
    public static String saveWithBackup(String paramString1, String paramString2, boolean paramBoolean1, boolean paramBoolean2, Object paramObject) throws Exception
    {
        FileHandle localFileHandle = null;

        // bool means the name exists and no renaming was asked for, which ends the loop with an
        // exception; i means the current pass finished; j counts failed attempts.
        boolean bool = false;
        int i = 0;
        int j = 0;
        // str1 is the name finally returned, and str2 is the base name that the next attempt
        // opens.
        String str1 = paramString2;
        String str2 = paramString2;
        do
        {
            try
            {
                localFileHandle = openFile(paramString1 + str2, Connector.READ_WRITE);
                if ((localFileHandle != null) && (localFileHandle.exists()))
                {
                    // paramBoolean2 asks for a numbered copy instead of failing: with "save.txt"
                    // taken, it tries "save[1].txt", "save[2].txt" and so on until one does not
                    // exist.
                    if (paramBoolean2)
                    {
                        localFileHandle.close();
                        localFileHandle = null;

                        int k = 1;
                        while (true)
                        {
                            str1 = insertBeforeExtension(str2, "[" + k++ + "]");
                            localFileHandle = openFile(paramString1 + str1, Connector.READ_WRITE);
                            if (!localFileHandle.exists()) {
                                break;
                            }
                            localFileHandle.close();
                        }
                        // paramBoolean1 also creates the free file; its handle stays open for the
                        // hand-over below.
                        if (paramBoolean1) {
                            localFileHandle.create();
                        }
                    }
                    else
                    {
                        bool = true;
                    }
                }
                // Reached whether or not the file existed, so a missing file ends the loop and
                // keeps the current name.
                i = 1;
            }
            catch (Exception localException2)
            {
                i = 0;
                // Trace: failures 1 and 2 retry with makeTempName names, failure 3 retries with a
                // uniqueFileTag name, and failure 4 sets i so the loop stops and returns that last
                // generated name without opening it.
                if (++j > 3) {
                    i = 1;
                }
                if (j < 3)
                {
                    str2 = makeTempName(str2);
                    str1 = str2;
                }
                else
                {
                    String str3 = str2;
                    str2 = uniqueFileTag();

                    String str4;
                    if (((str4 = getExtension(str3)) != null) && (str4.length() > 0)) {
                        // A .jad or .jar name keeps its base with the dot turned into an
                        // underscore, so "name_x.jad" becomes "name_x_jad" instead of a bare tag.
                        if ((str4.toLowerCase().equals(".jad")) || (str4.toLowerCase().equals(".jar")))
                        {
                            String str5 = "_" + str4.substring(1, str4.length());
                            int k = str3.indexOf(str4);
                            str2 = str3.substring(0, k) + str5;
                        }
                    }
                    str1 = str2;
                }
            }
            try
            {
                // A handle that is still open after a pass that went through goes to a
                // FileHolder, which then owns closing it. Otherwise, and before a retry, it is
                // closed here. A failure only drops the reference.
                if ((localFileHandle != null) && (!localFileHandle.isClosed())) {
                    if ((paramObject != null) && ((paramObject instanceof FileHolder)) && (i != 0)) {
                        ((FileHolder)paramObject).handle = localFileHandle;
                    } else {
                        localFileHandle.close();
                        localFileHandle = null;
                    }
                }
            }
            catch (Exception localException1) {
                localFileHandle = null;
            }
        }
        while (!bool && i == 0);
        // A taken name without renaming is reported as an Exception with the message "exist", not
        // through the return value.
        if (bool) {
            throw new Exception("exist");
        }
        return str1;
    }

    public static final String uniqueFileTag()
    {
        String str = "unknow_file_[";
        // Only the low byte of the clock is used, as a signed value from -128 to 127; adding 255
        // and taking the remainder by 255 maps it into 0..254, so a byte of -1 gives
        // "unknow_file_[254]".
        int i = (byte)(int)System.currentTimeMillis();

        return str + (i + 255) % 255 + ']';
    }

    public static final String makeTempName(String paramString)
    {
        // getExtension includes the dot, so "a.txt" gives "name_unknow_file_[n].txt".
        return "name_" + uniqueFileTag() + getExtension(paramString);
    }

    private static final String insertBeforeExtension(String paramString1, String paramString2)
    {
        if (paramString1.indexOf('.') == -1) {
            return paramString1 + paramString2;
        }
        // Scans from the end so the last dot counts: "a.b.c" with "[1]" gives "a.b[1].c", and
        // "log.txt" gives "log[1].txt".
        for (int i = paramString1.length() - 1; i >= 0; i--) {
            if (paramString1.charAt(i) == '.') {
                return paramString1.substring(0, i) + paramString2 + paramString1.substring(i, paramString1.length());
            }
        }
        return paramString1 + paramString2;
    }

    public static FileHandle openFile(String paramString, int paramInt) throws IOException
    {
        StringBuffer localStringBuffer = new StringBuffer();
        String str3 = paramString;
        Object localObject;
        if (paramString != null)
        {
            localStringBuffer.append("file://");
            if (!paramString.startsWith("/")) {
                localStringBuffer.append('/');
            }
            localStringBuffer.append(paramString);
            str3 = localStringBuffer.toString();
        }
        // 0 selects JavaFileHandle, 1 selects StreamFileHandle and 2 selects FileConnectionHandle;
        // each receives the URL and mode, or no arguments when the path is null.
        switch (Device.type)
        {
            case 0:
                if (str3 != null) {
                    localObject = new JavaFileHandle(str3, paramInt);
                } else {
                    localObject = new JavaFileHandle();
                }
                break;
            case 1:
                if (str3 != null) {
                    localObject = new StreamFileHandle(str3, paramInt);
                } else {
                    localObject = new StreamFileHandle();
                }
                break;
            case 2:
                if (str3 != null) {
                    localObject = new FileConnectionHandle(str3, paramInt);
                } else {
                    localObject = new FileConnectionHandle();
                }
                break;
            default:
                // Any other Device.type returns null, so callers must check the result before use.
                localObject = null;
        }
        return (FileHandle)localObject;
    }

    public static String[] enumerationToArray(Enumeration paramEnumeration)
    {
        Vector localVector = new Vector();
        while (paramEnumeration.hasMoreElements()) {
            localVector.addElement(paramEnumeration.nextElement());
        }
        String[] arrayOfString = new String[localVector.size()];
        // Every element must be a String, or copyInto throws ArrayStoreException.
        localVector.copyInto(arrayOfString);
        return arrayOfString;
    }

    public static String getExtension(String paramString)
    {
        String str1 = paramString;
        int j;
        if (paramString == null) {
            // A null name gives "unknow" instead of throwing.
            return "unknow";
        }
        // A dot at index 0 is not treated as an extension start, and a name with no dot leaves
        // str1 as the whole name.
        if (((j = paramString.lastIndexOf('.')) > 0) && (j < paramString.length())) {
            try
            {
                str1 = paramString.substring(j, paramString.length());
            }
            catch (Exception localException) {}
        }
        // Cut the extension at the last character that is not a letter or digit
        int k = 0;
        for (int i = 0; i < str1.length(); i++)
        {
            if (((str1.charAt(i) < '0') || (str1.charAt(i) > '9')) && ((str1.charAt(i) < 'A') || (str1.charAt(i) > 'Z')) && ((str1.charAt(i) < 'a') || (str1.charAt(i) > 'z'))) {
                k = i;
            }
        }
        // For ".jpg" only the leading dot fails the test, so k stays 0 and ".jpg" is returned;
        // ".tar~x" gives k=4 and returns ".tar".
        if (k > 0) {
            str1 = str1.substring(0, k);
        }
        return str1;
    }
}
