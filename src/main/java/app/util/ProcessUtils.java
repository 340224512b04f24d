/*
 * Decides whether the code runs in the app's main process by comparing the current process name
 * with the package name.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class ProcessUtils {

  /**
   * Looks up the pid in the running app process list. Only when that list is null does it fall
   * back to the first line of /proc/<pid>/cmdline. Returns null when nothing matches or reading
   * fails.
   */
  private static String getProcessName(Context context, int pid) {
    ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
    if (null == am) {
      return null;
    }
    List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
    if (processes == null) {
      // no process list available, read the name from /proc instead
      FileReader fr = null;
      BufferedReader br = null;
      try {
        fr = new FileReader("/proc/" + pid + "/cmdline");
        br = new BufferedReader(fr);
        String cmdline = br.readLine();
        // trim also strips the NUL characters that pad cmdline; an empty file gives a null line,
        // whose trim throws and ends in the null result.
        cmdline = cmdline.trim();
        return cmdline;
      } catch (Exception ex) {
        ex.printStackTrace();
      } finally {
        if (br != null) {
          try {
            br.close();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }

        if (fr != null) {
          try {
            fr.close();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
      return null;
    }
    for (ActivityManager.RunningAppProcessInfo proc : processes) {
      if (proc.pid == pid) {
        return proc.processName;
      }
    }
    return null;
  }

  public static boolean isMainProcess(Context context) {
    Context appContext = context.getApplicationContext();
    int pid = android.os.Process.myPid();
    String proc = getProcessName(appContext, pid);
    String packageName = appContext.getPackageName();
    // A name that cannot be found counts as the main process; with package "pkg", a process named
    // "pkg:remote" gives false.
    if (null == proc || TextUtils.equals(proc, packageName)) {
      return true;
    }
    return false;
  }
}
