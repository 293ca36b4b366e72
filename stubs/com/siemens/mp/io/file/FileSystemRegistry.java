/*
 * Stand-in for Siemens' com.siemens.mp.io.file.FileSystemRegistry: hands on to JSR-75's registry.
 */
package com.siemens.mp.io.file;

import java.util.Enumeration;

public final class FileSystemRegistry {
    public static Enumeration listRoots() {
        return javax.microedition.io.file.FileSystemRegistry.listRoots();
    }
}
