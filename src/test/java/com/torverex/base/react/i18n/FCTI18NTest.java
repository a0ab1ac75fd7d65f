package com.torverex.base.react.i18n;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torverex.base.util.LocaleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTI18NTest {
    @Test
    public void setLanguageStoresAndAppliesItThenRestartsTheAppInIt() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);

        // A language other than the system's (en-US), so that a later restart can't get it by chance.
        host.run("[\"call\",\"FCTI18N\",\"setLanguage\",\"ja-JP\"]");
        assertEquals("ja-JP", LocaleUtils.getCustomLanguage(RuntimeEnvironment.getApplication()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        host.run("[\"wait\",0]");

        assertEquals("JS <- AppRegistry.runApplication [TorveRex, {rootTag=11.0, initialProps={startMode=self_by_switch_language, language=ja-JP}}]",
                js.get(js.size() - 1));

        // The activity that the switch destroyed must not take the chosen language from the next one.
        host.run("[\"call\",\"FCTDeviceManager\",\"restartApp\"]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        host.run("[\"wait\",0]");
        assertEquals("JS <- AppRegistry.runApplication [TorveRex, {rootTag=21.0, initialProps={startMode=self_by_switch_language, language=ja-JP}}]",
                js.get(js.size() - 1));
        host.stop();
    }
}
