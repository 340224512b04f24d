/*
 * Reads the kernel's IPv4 TCP Fast Open setting from procfs and reports whether its lowest bit is
 * set. Returns false when the file is unreadable or its content cannot be parsed.
 */
package app.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TcpFastOpen {
  public static boolean isTcpFastOpenEnabled() {
    File tfo4File = new File("/proc/sys/net/ipv4/tcp_fastopen");
    if (!tfo4File.canRead()) {
      return false;
    }
    try (BufferedReader stream = new BufferedReader(new FileReader(tfo4File))) {
      String tfo4 = stream.readLine();
      try {
        // only the lowest bit of the setting is checked
        int tfo4Opt = Integer.valueOf(tfo4.trim()) & 0x1;
        // For example "3" gives 3 & 1 = 1, so true, and "2" gives 0, so false.
        if (tfo4Opt > 0) {
          return true;
        }
        return false;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return false;
  }
}
