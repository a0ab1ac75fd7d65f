// The JS side's part of the React Native host stand-in, as a console: it starts the app's launcher Activity under
// Robolectric, waits for the React context, then runs commands, one JSON array a line, from the file named by
// -Dcommands (or standard input), each through React Native's real paths, and prints all that reaches the JS side.
//   ["call", module, method, args...]      a JS call of a native method; {"$cb": N} is callback N
//   ["frame", parentTag, tag, x, y, w, h]  a layout result, as Yoga would give it (no layout is computed here)
//   ["tap", tag]                           a finger down and up at the centre of the view
//   ["snap", "out.png"]                    a picture of the screen, the app's dialogs and popups over the activity (x86_64 only: NATIVE graphics)
//   ["wait", ms]                           lets the queues run a while, the screen drawing frames meanwhile
//   ["touch", x, y]                        a finger down and up at that point (window coordinates) on the top-most window there
//   ["swipe", x1, y1, x2, y2]              a finger dragged from one point to the other in ten moves, then lifted
//   ["type", text]                         the system keyboard types text into the focused field, a character at a time
//   ["key", name]                          a key pressed and released on the focused window: back, enter, delete, tab or a key code
//   ["grant", permission]                  the user allows a runtime permission (as in the system's dialog)
//   ["deny", permission]                   the user denies a runtime permission (as in the system's dialog)
//   ["result", requestCode, resultCode, uri]  the activity the app started for a result answers (-1 OK, 0 cancelled)
//   ["constants", module]                  what the module's constants give JS
//   ["intent", uri]                        a new VIEW intent for the activity (e.g. a tapped notification)
//   ["broadcast", action, {extras}]        a broadcast to the app (e.g. from a push service); int or string extras
// After each command it prints the activities the app started and the permissions it asked for, and launches the
// app's own launcher activity when the app starts it (a restart). "$EXTERNAL_CACHE" stands for the app's external cache.
// The page's part in a web view (see Pages; page is the view's tag, or "pool", N for a pooled page not yet shown):
//   ["page", page, "loaded"]               the page has loaded (started, progress 100, finished)
//   ["page", page, "url", url]             the page goes to a URL (a link, or a bridge message wvjbscheme://...)
//   ["page", page, "reply", value]         the page's answer to the last script handed to it (evaluateJavascript)
//   ["page", page, "call", name, method, args...]  the page's script calls a method of the app's object "name"
//   ["page", page, "fullscreen"]           the page's video asks for full screen; "exitfullscreen" leaves it
//   ["location", lat, lon, accuracy]       the device's GPS reports this fix (to listeners; kept as the last known)
//   ["photos", path...]                    the device's gallery holds these picture files (what MediaStore answers)
//   ["rotate", "landscape"|"portrait"]     the user turns the device; an orientation the app has locked keeps the screen
// -Dlaunch=URI starts the app from a link or a tapped notification: a VIEW intent for that URI.
package rnhost;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class Console {
    public static void main(String[] args) {
        // The JDK's SAX parser, as under surefire: Android's own (Expat) needs a JNI library that is not here.
        System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
        boolean nativeGraphics = System.getProperty("os.arch").matches("amd64|x86_64");
        Result result = JUnitCore.runClasses(nativeGraphics ? ConsoleNativeSession.class : ConsoleSession.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
