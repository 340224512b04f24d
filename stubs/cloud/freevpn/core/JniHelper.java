// Device-side stand-in for the native JniHelper. On a device sendFd passes the tun descriptor over
// a Unix socket as ancillary data; the JVM cannot, so here the descriptor's number is written on
// the socket and the tun process stand-in answers one byte. Descriptors are not the JVM's to close.
package cloud.freevpn.core;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

public class JniHelper {

    public static int sendFd(int fd, String path) {
        try (SocketChannel channel = SocketChannel.open(StandardProtocolFamily.UNIX)) {
            channel.connect(UnixDomainSocketAddress.of(shortPath(path)));
            channel.write(ByteBuffer.wrap((fd + "\n").getBytes(StandardCharsets.US_ASCII)));
            ByteBuffer ack = ByteBuffer.allocate(1);
            return channel.read(ack) == 1 ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** A socket path the JVM can use: a longer one than sockets take is reached through a link. */
    private static Path shortPath(String path) throws IOException {
        if (path.length() < 100) {
            return Paths.get(path);
        }
        Path link = Files.createTempFile("sock", null);
        Files.delete(link);
        link.toFile().deleteOnExit();
        return Files.createSymbolicLink(link, Paths.get(path));
    }

    public static void close(int fd) {
    }

    public static void sigtermCompat(Process process) {
        process.destroy();
    }

    public static void waitForCompat(Process process, long millis) throws InterruptedException {
        process.waitFor(millis, TimeUnit.MILLISECONDS);
    }
}
