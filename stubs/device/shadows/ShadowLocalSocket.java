// Device-side stand-in, as a Robolectric shadow: android.net.LocalSocket on a filesystem path,
// over the JVM's Unix domain sockets. A bound socket's descriptor stands for its path, which
// ShadowLocalServerSocket listens on. No descriptors travel as ancillary data here.
package device.shadows;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    static final Map<FileDescriptor, String> boundPaths = Collections.synchronizedMap(new WeakHashMap<>());

    private FileDescriptor descriptor = new FileDescriptor();
    SocketChannel channel = null;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void bind(LocalSocketAddress bindpoint) throws IOException {
        // The real LocalSocket also binds in the abstract and reserved namespaces.
        if (bindpoint.getNamespace() != LocalSocketAddress.Namespace.FILESYSTEM) {
            throw new IOException("only filesystem sockets are supported");
        }
        // Binding only records the path; no socket file exists until ShadowLocalServerSocket is
        // built on this descriptor.
        boundPaths.put(descriptor, bindpoint.getName());
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return descriptor;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return Channels.newInputStream(open());
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return Channels.newOutputStream(open());
    }

    @Implementation
    protected FileDescriptor[] getAncillaryFileDescriptors() {
        // Always null here, while the real LocalSocket returns descriptors that arrived with data
        // read.
        return null;
    }

    @Implementation
    protected void close() throws IOException {
        if (channel != null) {
            channel.close();
        }
    }

    private SocketChannel open() throws IOException {
        if (channel == null) {
            throw new IOException("not connected");
        }
        return channel;
    }
}
