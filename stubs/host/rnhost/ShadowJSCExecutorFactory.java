// Stand-in for the React Native host (Robolectric shadow): the JS engine cannot load on this JVM, so the executor
// factory hands out an executor without C++ parts; the JS side's part is played by the console (see Console).
package rnhost;

import com.facebook.react.bridge.JavaScriptExecutor;
import com.facebook.react.jscexecutor.JSCExecutorFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JSCExecutorFactory.class)
public class ShadowJSCExecutorFactory {
    @Implementation
    public JavaScriptExecutor create() {
        return new JavaScriptExecutor(null) {
            @Override
            public String getName() {
                return "JSCExecutor";
            }
        };
    }
}
