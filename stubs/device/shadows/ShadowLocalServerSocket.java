// Device-side stand-in, as a Robolectric shadow: android.net.LocalServerSocket listening on the
// filesystem path its (shadow-bound) descriptor stands for, over the JVM's Unix domain sockets.
package device.shadows;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private ServerSocketChannel server = null;

    @Implementation
    protected void __constructor__(FileDescriptor fd) throws IOException {
        String path = ShadowLocalSocket.boundPaths.get(fd);
        if (path == null) {
            throw new IOException("descriptor is not bound");
        }
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        if (path.length() < 100) {
            server.bind(UnixDomainSocketAddress.of(path));
            return;
        }
        // longer than a socket path may be: listen at a short path and link the long one to it
        Path socket = Files.createTempFile("sock", null);
        Files.delete(socket);
        socket.toFile().deleteOnExit();
        server.bind(UnixDomainSocketAddress.of(socket));
        Files.createSymbolicLink(Paths.get(path), socket);
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket socket = new LocalSocket();
        ShadowLocalSocket shadow = Shadow.extract(socket);
        shadow.channel = server.accept();
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        server.close();
    }
}
