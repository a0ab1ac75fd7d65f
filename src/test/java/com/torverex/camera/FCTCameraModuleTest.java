package com.torverex.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

import com.torverex.base.util.MediaPickerHelper;
import com.torverex.testing.ProxyReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FCTCameraModuleTest {
    @Test
    public void takePictureShootsIntoANewGalleryEntryAndGivesItsUri() {
        ProxyReactContext react = new ProxyReactContext();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        react.context.onHostResume(activity);
        List<String> results = new ArrayList<>();

        new FCTCameraModule(react.context).takePicture(args -> results.add(Arrays.toString(args)));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        MediaPickerHelper.getInstance(activity).onActivityResult(started.requestCode, Activity.RESULT_OK, null);

        assertEquals("[[" + output + "]]", results.toString());
        assertEquals("content", output.getScheme());
    }
}
