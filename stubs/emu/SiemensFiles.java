/*
 * Stands for a Siemens phone's own file system: a MicroEmulator extension, given with
 * `--impl emu.SiemensFiles`, that registers JSR-75's file system (microemu-jsr-75) and answers
 * file: URLs with connections typed as com.siemens.mp.io.file.FileConnection, each handing on to
 * the JSR-75 connection. They are JSR-75 connections too, so JSR-75's handle works on them as well.
 */
package emu;

import com.siemens.mp.io.file.FileConnection;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public final class SiemensFiles extends ConnectorAdapter implements ImplementationInitialization {
    private final FileSystem fileSystem = new FileSystem();
    private ConnectorDelegate files;

    public void registerImplementation(Map params) {
        fileSystem.registerImplementation(params);
        files = ImplFactory.getCGFImplementation("file:///");
        // Taking JSR-75's connector off the file scheme takes its version property away: a
        // Siemens phone has no JSR-75.
        ImplFactory.registerGCF("file", this);
    }

    public void notifyMIDletStart() {
        fileSystem.notifyMIDletStart();
    }

    public void notifyMIDletDestroyed() {
        fileSystem.notifyMIDletDestroyed();
    }

    public Connection open(String url, int mode, boolean timeouts) throws IOException {
        final Connection c = files.open(url, mode, timeouts);
        return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
                new Class[] { FileConnection.class }, (proxy, method, args) -> {
                    try {
                        return method.invoke(c, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
