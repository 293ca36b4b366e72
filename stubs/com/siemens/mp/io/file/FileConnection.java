/*
 * Stand-in for Siemens' com.siemens.mp.io.file.FileConnection, which can't be had: the same
 * members as JSR-75's FileConnection, which microemu-jsr-75 serves.
 */
package com.siemens.mp.io.file;

public interface FileConnection extends javax.microedition.io.file.FileConnection {
}
