// Part of the React Native host stand-in: the device's gallery, which the console's "photos" fills. Each picture file
// goes into Android's MediaStore as Robolectric holds it (its media provider), as a camera app saves a picture; then
// the media scanner's part records its size, type and dimensions, so that MediaStore.Images answers it, and the
// provider tells those who watch the gallery.
package rnhost;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

final class DeviceGallery {
    private DeviceGallery() {
    }

    /** Adds a picture file to the gallery; null when there is no such file. */
    static Uri add(Context context, String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) return null;
        byte[] bytes = Files.readAllBytes(file.toPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);

        ContentResolver media = context.getContentResolver();
        ContentValues saved = new ContentValues();
        saved.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        if (bounds.outMimeType != null) saved.put(MediaStore.MediaColumns.MIME_TYPE, bounds.outMimeType);
        Uri picture = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved);
        // The provider keeps the picture at the path it chose (what its openFile opens; a file descriptor needs JNI here).
        try (Cursor row = media.query(picture, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            File kept = new File(row.getString(0));
            kept.getParentFile().mkdirs();
            Files.write(kept.toPath(), bytes);
        }
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.MediaColumns.SIZE, bytes.length);
        scanned.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
        scanned.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
        scanned.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        media.update(picture, scanned, null, null);
        media.notifyChange(List.of(MediaStore.Files.getContentUri("external"), MediaStore.Images.Media.EXTERNAL_CONTENT_URI), null, 0);
        return picture;
    }
}
