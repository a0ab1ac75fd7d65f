// Part of the React Native host stand-in: the console session with real pixels for "snap" (x86_64 only).
package rnhost;

import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleNativeSession extends ConsoleSession {
    @Override
    boolean canDraw() {
        return true;
    }
}
