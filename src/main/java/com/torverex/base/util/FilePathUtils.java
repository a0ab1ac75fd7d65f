package com.torverex.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.torverex.base.IFLogger;

import java.io.File;

public class FilePathUtils {

    public static String getExternalCacheDirPath(Context context) {
        return context.getExternalCacheDir().getAbsolutePath();
    }


    public static Uri toFileUri(Context context, Uri data) {
        final String FILE_NAME = "_data";
        String thePath = "";

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Asks the provider only for the _data column, which holds a file path when the
            // provider exposes one.
            cursor = resolver.query(data, new String[]{FILE_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent;
                // the catch below logs it and the path stays empty.
                int columnIndex = cursor.getColumnIndexOrThrow(FILE_NAME);
                if (columnIndex > -1) {
                    thePath = cursor.getString(columnIndex);
                }
            }
        } catch (IllegalArgumentException e) {
            IFLogger.error("FilePathUtils", "uri conversion error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // With no row, no column or a null value, this builds a file Uri from an empty path rather
        // than returning null.
        return Uri.fromFile(new File(thePath == null ? "" : thePath));
    }

    public static String getFileExtension(Context context, Uri uri) {
        androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromSingleUri(context, uri);
        if (documentFile != null) {
            String fileName = documentFile.getName();
            if (StringUtils.isNotEmpty(fileName)) {
                try {
                    // Takes the text after the last dot: "photo.jpg" gives "jpg", "a.tar.gz" gives
                    // "gz", and a name with no dot gives the whole name because lastIndexOf
                    // returns -1.
                    return fileName.substring(fileName.lastIndexOf(".") + 1);
                } catch (StringIndexOutOfBoundsException e) {
                    IFLogger.debug("getDataTypeFromExtensionFileName cause StringIndexOutOfBoundsException");
                }
            }
        }
        return "";
    }

    public static String getMimeType(Context context, Uri uri) {
        String extension = getFileExtension(context, uri);
        //从文件后缀名获取相应的MimeType
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (StringUtils.isEmpty(type)) {
            // Unknown or empty extensions fall back to the wildcard type.
            type = "*/*";
        }
        return type;
    }

    public static Uri getFileProviderUri(Context context, String path) {
        try {
            if (StringUtils.isEmpty(path)) {
                return null;
            }
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }
            // From API 24 a file Uri cannot be handed to other apps, so a content Uri is built
            // instead; its authority is the package name plus ".fileprovider" and must match a
            // provider declared with that authority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", new File(path));
            } else {
                return Uri.fromFile(new File(path));
            }
        } catch (Exception e) {
            IFLogger.error("FilePathUtils", "getProviderFileUri error " + e.getMessage());
            return null;
        }
    }

    public static String getShareDirPath(Context context) {
        // Only builds the path; the share directory is not created here.
        return getExternalCacheDirPath(context) + "/share";
    }

}
