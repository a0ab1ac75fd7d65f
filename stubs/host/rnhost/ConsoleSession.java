// Part of the React Native host stand-in: the console session (see Console). Named so that surefire skips it.
package rnhost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class ConsoleSession {
    boolean canDraw() {
        return false;
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty("rnhost.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            com.facebook.common.logging.FLog.setMinimumLoggingLevel(android.util.Log.VERBOSE);
        }
        // -Dlaunch=URI: the app starts from a link or a tapped notification, a VIEW intent for that URI.
        String launch = System.getProperty("launch");
        AppHost host = AppHost.start(ConsoleSession::print, canDraw(),
                launch == null ? null : new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(launch)));
        print("started " + host.activity.getClass().getSimpleName() + (launch == null ? "" : " from " + launch));

        String file = System.getProperty("commands");
        try (BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                print("> " + line);
                try {
                    host.run(line);
                } catch (Exception e) {
                    print("error: " + e);
                }
            }
        }
        host.stop();
    }

    private static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }
}
