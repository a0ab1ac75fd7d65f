/*
 * Loads, decodes, rotates and scans bitmaps. URLs and base64 data go through Fresco's image
 * pipeline, and each result is copied and handed to a ValueCallback, with success posted to the UI
 * thread. Base64 strings and content or file URIs can also be decoded synchronously with
 * BitmapFactory, with URIs downsampled after a bounds-only first pass. Rotation reads the EXIF
 * orientation of a file path, and scanning runs ZXing on an AsyncTask and re-reads text that fits
 * in ISO-8859-1 as GB2312. Several methods recycle the bitmap they are given, so callers must not
 * use it afterwards.
 */
package com.torverex.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.torverex.base.IFLogger;
import com.torverex.base.callback.ValueCallback;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class ImageUtils {



    /**
     * Fetches at full decoded size through the shared pipeline. The callback runs on the UI thread
     * for a usable copy and for a null or empty result, but on the delivering thread when the
     * fetch itself fails.
     */
    public static void fetchBitmap(String url, final ValueCallback<Bitmap> callback) {
        Context context = ApplicationHolder.getApplication().getApplicationContext();
        ImageRequest request = ImageRequest.fromUri(url);
        fetchAndDeliver(context, request, callback);
    }

    public static void fetchResizedBitmap(String url, int width, int height, final ValueCallback<Bitmap> callback) {
        Context context = ApplicationHolder.getApplication().getApplicationContext();

        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        // A zero in either dimension skips resizing, so the image is decoded at full size.
        if (height != 0 && width != 0) {
            builder.setResizeOptions(new ResizeOptions(height, width));
        }
        ImageRequest request = builder.build();
        
        fetchAndDeliver(context, request, callback);
    }

  /**
   * A zero sample size and a null config select the plain single-pass decode in
   * decodeBase64WithOptions.
   */
  public static Bitmap decodeBase64(String base64) {
    return decodeBase64WithOptions(base64, 0, null);
  }

  /**
   * Returns null for null or empty input and for any exception, including malformed base64. A null
   * from BitmapFactory for undecodable bytes is passed through as is.
   */
  public static Bitmap decodeBase64WithOptions(String base64Data, int inSampleSize, Bitmap.Config inPreferredConfig) {
    if (TextUtils.isEmpty(base64Data)) {
      return null;
    }

    try {
      byte[] decodedString = Base64.decode(base64Data, 0);
      if (inSampleSize == 0 && inPreferredConfig == null) {
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
      } else {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels. Its return
        // value is discarded, and inJustDecodeBounds is reset before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
        // A zero sample size or null config leaves BitmapFactory's default for that option, so
        // only non-default values are applied.
        if (inSampleSize != 0) {
          options.inSampleSize = inSampleSize;
        }
        if (inPreferredConfig != null) {
          options.inPreferredConfig = inPreferredConfig;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
      }
    } catch (Exception e) {
      return null;
    }
  }

    /**
     * Wraps the raw base64 in a PNG data URI so Fresco can decode it like any other source. A zero
     * width or height skips resizing.
     */
    public static void loadBase64Image(String base64, int width, int height, final ValueCallback<Bitmap> callback) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("data:image/png;base64," + base64));
        if (width != 0 && height != 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }

        ImageRequest request = builder.build();
        Context context = ApplicationHolder.getApplication().getApplicationContext();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline
                .fetchDecodedImage(request, context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(final Bitmap bitmap) {
                // A null or recycled bitmap fails at once on the pipeline thread. Otherwise it is
                // copied before this call returns, as in fetchAndDeliver.
                if (bitmap == null || bitmap.isRecycled()) {
                    callback.onFailure();
                    return;
                }
                final Bitmap copy = Bitmap.createBitmap(bitmap);

                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(copy);
                        }
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Failures are reported on the thread that delivered them, not posted to the UI
                // thread.
                callback.onFailure();
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Returns bounds-only options whose outWidth and outHeight are filled only for content and
     * file URIs that open and decode. A null URI, another scheme or a logged failure leaves them
     * at their unset defaults; nothing is thrown.
     */
    public static BitmapFactory.Options getBoundsOptions(Context context, Uri uri) {
        BitmapFactory.Options outDimens = new BitmapFactory.Options();
        outDimens.inJustDecodeBounds = true;
        if (uri == null) {
            return outDimens;
        }
        String scheme = uri.getScheme();
        InputStream stream;
        // Only the content and file schemes are read, both through ContentResolver. Resource and
        // all other schemes are only logged.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
            stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(stream, null, outDimens);
            } catch (Exception e) {
                IFLogger.warn("resolveUriForBitmapSize", "Unable to open content: " + uri, e);
            } finally {
                // Closing in finally releases the stream even when decoding throws.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        IFLogger.warn("resolveUriForBitmapSize", "Unable to close content: " + uri, e);
                    }
                }
            }
        } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            IFLogger.warn("resolveUriForBitmapSize", "Unable to close content: " + uri);
        } else {
            IFLogger.warn("resolveUriForBitmapSize", "Unable to close content: " + uri);
        }

        return outDimens;
    }

  /**
   * Decodes a URI shrunk to fit within reqWidth by reqHeight. Returns null if the URI cannot be
   * read or decoding throws anything, including OutOfMemoryError.
   */
  public static Bitmap decodeSampledBitmap(
          Context context,
          Uri uri,
          int reqWidth,
          int reqHeight) {

    BitmapFactory.Options options = getBoundsOptions(context, uri);
    int sampleSize = 1;
    // Raises the sample size by one until both truncated dimensions fit. Example: a 1600x1200
    // image with 400x800 requested gives 1600, 800 and 533 for sizes 1 to 3, all over 400. At 4 it
    // gives 400 and 300, which fit, so the result is 4. Zero or negative bounds stop the loop at
    // 1.
    for (int i = 0; i < Integer.MAX_VALUE; i++) {
      if (options.outWidth / sampleSize > reqWidth || options.outHeight / sampleSize > reqHeight) {
        sampleSize++;
      } else {
        break;
      }
    }

    options.inSampleSize = sampleSize;
    options.inJustDecodeBounds = false;
    // RGB_565 stores two bytes per pixel instead of four and drops alpha, halving the decoded
    // size.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    Bitmap bitmap = null;
    try {
      bitmap = decodeUriBitmap(context, uri, options);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * Reads a React map holding type and data. A uri is decoded to fit 400x800, base64 is decoded at
   * full size, and a null map or any other type gives null.
   */
  public static Bitmap loadFromReadableMap(final ReactContext reactContext, ReadableMap map) {
    if (map == null) {
      return null;
    }
    final String type = map.getString("type");
    if ("uri".equals(type)) {
      return decodeSampledBitmap(reactContext,
              Uri.parse(map.getString("data")),
              400,
              800);
    } else if ("base64".equals(type)) {
      return decodeBase64(map.getString("data"));
    }
    return null;
  }

  /**
   * Shared delivery for the URL fetchers. CallerThreadExecutor runs the subscriber on whichever
   * thread delivers the result, and success is then posted to the UI thread.
   */
  private static void fetchAndDeliver(Context context, ImageRequest request, ValueCallback<Bitmap> callback) {
    DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, context);
    dataSource.subscribe(new BaseBitmapDataSubscriber() {
      @Override
      protected void onNewResultImpl(final Bitmap decoded) {
        // Fresco takes the decoded bitmap back once this returns, so the UI thread gets a copy.
        final Bitmap bitmap = decoded == null ? null : Bitmap.createBitmap(decoded);
        UiThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Validation happens on the UI thread, so a null, zero-sized or recycled copy is
            // reported there as a failure.
            if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || bitmap.isRecycled()) {
              callback.onFailure();
              return;
            }
            callback.onSuccess(bitmap);
          }
        });
      }
  
      @Override
      protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // Pipeline failures go straight to the callback on the delivering thread.
        callback.onFailure();
      }
    }, CallerThreadExecutor.getInstance());
  }

  /**
   * A null bitmap gives an empty string, while a bitmap with no readable code gives null from
   * readQrText.
   */
  private static String scanText(Bitmap bitmap) {
    return bitmap != null ? readQrText(bitmap) : "";
  }

  /**
   * Scanning recycles the given bitmap. The callback is invoked on the AsyncTask worker thread,
   * not the UI thread.
   */
  public static void scanAsync(Bitmap bitmap, ScanCallback callback) {
    new ScanTask(bitmap, callback).execute();
  }

  public interface ScanCallback {
    void onScanned(String text);
  }

  /**
   * The task's result type is Void, so the text leaves only through the callback.
   */
  private static class ScanTask extends AsyncTask<Void, Void, Void> {

    private ScanCallback callback;
    private Bitmap bitmap;

    private ScanTask(Bitmap bitmap, ScanCallback callback) {
      this.callback = callback;
      this.bitmap = bitmap;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      // Cancellation is checked once, before the scan; a scan already under way runs to the end.
      if (isCancelled()) {
        return null;
      }
      callback.onScanned(scanText(bitmap));
      return null;
    }
  }


  /**
   * Maps the EXIF orientation of a file path to 90, 180 or 270 for the matching rotate tags.
   * Normal, missing, flipped or transposed orientations give 0, and so does a file that cannot be
   * read.
   */
  public static int readExifRotation(String path) {
    try {
      ExifInterface exifInterface = new ExifInterface(path);
      // 读取图片中相机方向信息
      int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
              ExifInterface.ORIENTATION_NORMAL);
      int degree = 0;
      switch (ori) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          degree = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          degree = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          degree = 270;
          break;
      }
      return degree;
    } catch (IOException e) {
      IFLogger.error("read file degree error");
    }
    return 0;
  }


  /**
   * Re-reads text as GB2312 when every character fits in ISO-8859-1, treating each character as
   * one raw byte; text with any wider character is returned unchanged. Pure ASCII comes back the
   * same, since GB2312 keeps bytes below 0x80 as ASCII. An unsupported charset yields an empty
   * string.
   */
  private static String recodeGb2312(String text) {
    String resultString = text;
    try {
      if (StandardCharsets.ISO_8859_1.newEncoder().canEncode(text)) {
        resultString = new String(text.getBytes(StandardCharsets.ISO_8859_1), "GB2312");
      }
    } catch (UnsupportedEncodingException e) {
      IFLogger.error("recode cause UnsupportedEncodingException", e);
      resultString = "";
    }
    return resultString;
  }







  /**
   * Full-decode counterpart of getBoundsOptions with the same scheme rules. Returns null for a
   * null URI, an unsupported scheme or a failed open or decode. The options must have
   * inJustDecodeBounds cleared, or no bitmap is returned.
   */
  private static Bitmap decodeUriBitmap(Context context, Uri uri, BitmapFactory.Options options) {
    Bitmap bitmap = null;
    if (uri == null) {
      return null;
    }
    String scheme = uri.getScheme();
    InputStream stream;
    if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
      stream = null;
      try {
        stream = context.getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(stream, null, options);
      } catch (Exception e) {
        IFLogger.warn("resolveUriForBitmap", "Unable to open content: " + uri, e);
      } finally {
        if (stream != null) {
          try {
            stream.close();
          } catch (IOException e) {
            IFLogger.warn("resolveUriForBitmap", "Unable to close content: " + uri, e);
          }
        }
      }
    } else if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
      IFLogger.warn("resolveUriForBitmap", "Unable to close content: " + uri);
    } else {
      IFLogger.warn("resolveUriForBitmap", "Unable to close content: " + uri);
    }
    return bitmap;
  }

  /**
   * 旋转图片
   *
   * @param rotation 要旋转的角度
   * @param bitmap   要旋转的图片
   * @return 旋转后的图片
   */
  public static Bitmap rotateBitmap(int rotation , Bitmap bitmap) {
    // createBitmap with a matrix sizes the output to the rotated bounds, so a 90 or 270 turn swaps
    // width and height; filtering smooths the resampled pixels.
    Matrix matrix = new Matrix();
    matrix.postRotate(rotation);
    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    // The source is recycled, so callers must use only the returned bitmap.
    bitmap.recycle();
    return rotated;
  }

  /**
   * 解析图片方向
   */
  public static Bitmap rotateBitmapByExif(Uri uri, Bitmap bitmap) {
    // The URI's path is read as a file path, so only file URIs yield a real orientation. An
    // unreadable path gives 0, and the bitmap comes back unchanged.
    int rotateValue = readExifRotation(uri.getPath());
    //校正图片角度
    if (rotateValue != 0) {
      bitmap = rotateBitmap(rotateValue,bitmap);
    }
    return bitmap;
  }


  private static Result decodeQrCode(Bitmap bitmap) {
    // Pixels from a private copy are read one int per pixel and fed to ZXing as RGB luminance,
    // then binarized with HybridBinarizer. MultiFormatReader decodes the result and is not limited
    // to QR codes. The hint asks for UTF-8 text.
    Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
    hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
    Bitmap scanBitmap = Bitmap.createBitmap(bitmap);
    int[] pixels = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
    scanBitmap.getPixels(pixels, 0, scanBitmap.getWidth(), 0, 0, scanBitmap.getWidth(), scanBitmap.getHeight());
    RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap.getWidth(), scanBitmap.getHeight(), pixels);
    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
    MultiFormatReader reader = new MultiFormatReader();
    try {
      return reader.decode(binaryBitmap, hints);
    } catch (NotFoundException e) {
      IFLogger.error("scan image cause Exception", e);
    } finally {
      scanBitmap.recycle();
      bitmap.recycle();
      reader.reset();
    }
    // Null means no code was found, after the failure is logged.
    return null;
  }


  private static String readQrText(Bitmap bitmap) {
    String resultString = null;
    // The result's string form is its decoded text, which then goes through the GB2312 re-read;
    // null passes through when nothing is found.
    Result result = decodeQrCode(bitmap);
    if (result != null) {
      resultString = recodeGb2312(result.toString());
    }
    return resultString;
  }
}
