/*
 * Exposes screenshots to React Native and reports each result through one stored JavaScript
 * callback. takeSnapshot keeps the callback and then runs either the scrolling long capture
 * through ScrollScreenshot on API 23 and later, or a single capture through SnapshotManager. Both
 * paths save the bitmap as a numbered file in the share directory and call invokeCallback.
 * invokeCallback sends the uri, a result code and a height converted to dp, then clears the
 * callback so that any later result is dropped. setScreenShotEnabled turns FLAG_SECURE off or on
 * for the current activity's window.
 */
package com.torverex.snapshot

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.view.WindowManager

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.PixelUtil
import com.torverex.base.util.FilePathUtils
import com.torverex.base.util.getStringOrDefault

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class FCTSnapshotManager (reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
  companion object {
    private const val TAG = "FCTSnapshotManager"
    /**
     * These codes reach JavaScript through getConstants; SHOT_FAIL_NO_VIEW is exported under the
     * key SHOT_FAIL_NOVIEW.
     */
    private const val SHOT_SUCCESS = 0
    private const val SHOT_FAIL_PERMISSION = 1
    private const val SHOT_FAIL_NO_VIEW = 2
    private const val SHOT_FAIL_NONSUPPORT_LONG_SCREEN_SHOT = 3
    private const val SHOT_FAIL_LONG_SCREEN_SHOT_BROKEN = 4
    private const val SHOT_FAIL_UNKNOWN = 10
  }

  private val snapshot = SnapshotManager(reactContext)
  /**
   * Counts saved files, so successive saves are named share0, share1 and so on for the life of the
   * module.
   */
  private var fileTag : Int = 0
  /**
   * Only one callback is held at a time, so a second takeSnapshot before a result arrives replaces
   * the first callback.
   */
  private var callback : Callback? = null
  private var lastSavedFileName: String = ""

  private val onCaptureListener = object : ScrollScreenshot.CaptureListener {
    override fun onSnapshot(bitmap: Bitmap?, options: ReadableMap?, opacity: Float) {
      if (bitmap == null) {
        invokeCallback( SHOT_FAIL_NO_VIEW, "", 0f )
      } else {
        val format = options.getStringOrDefault("format", "jpg")
        val uri = image2Uri(format, bitmap)
        // The height sent is the bitmap height divided by opacity; for example, 2000 px with
        // opacity 2.0 gives 1000, which invokeCallback then converts to dp.
        invokeCallback(SHOT_SUCCESS, "file://$uri", bitmap.height / opacity)
      }
    }
  }

  private val longScreenShotCompat = ScrollScreenshot(reactContext, onCaptureListener)

  private fun createFile(file: File, bitmap: Bitmap): String {
    if (!file.parentFile!!.exists()) {
      file.parentFile!!.mkdirs()
    }

    // Encoding always goes to memory first; PNG is chosen only for a png extension and JPEG for
    // every other extension, at quality 100.
    FileOutputStream(file).use { fos ->
      ByteArrayOutputStream().use { baos ->
        val compressFormat = if (file.extension.equals("png", ignoreCase = true))
          Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        bitmap.compress(compressFormat, 100, baos)
        fos.write(baos.toByteArray())
      }
    }
    return file.absolutePath
  }

  @SuppressLint("CheckResult")
  private fun getOneScreenShot (map: ReadableMap) {
    val options = SnapshotOptions.fromMap(map)
    val scale = options.scale

    // The capture is subscribed on the main thread, while encoding and file writing run on the io
    // scheduler; a null bitmap turns into an error reported as SHOT_FAIL_NO_VIEW.
    Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
        snapshot.capture(object : SnapshotManager.CaptureCallback {
          override fun onCaptured(bitmap: Bitmap?) {
            if (bitmap == null) emitter.onError(NullPointerException())
            else {
              emitter.onNext(bitmap)
              emitter.onComplete()
            }
          }
        }, options)
      })
      .subscribeOn(AndroidSchedulers.mainThread())
      .observeOn(Schedulers.io())
      .map(Function<Bitmap, String> { bm ->
        val format = map.getStringOrDefault("format", "jpg")
        val result = image2Uri(format, bm)
        // The bitmap is recycled once it has been written, because nothing reads it afterwards.
        bm.recycle()
        result
      })
      .subscribe(Consumer<String> { result -> invokeCallback(SHOT_SUCCESS, "file://$result", scale) },
         Consumer<Throwable> { _ -> invokeCallback(SHOT_FAIL_NO_VIEW, "", 0f) })
  }

  private fun image2Uri(format: String, bitmap: Bitmap): String {
    // A format of "jpg" with fileTag 0 produces share0.jpg inside the share directory, and that
    // extension also selects the encoder in createFile.
    lastSavedFileName = FilePathUtils.getShareDirPath(reactApplicationContext) +
      "/share${fileTag}.$format"
    fileTag++
    val file = File(lastSavedFileName)
    return createFile(file, bitmap)
  }

  private fun invokeCallback(resultCode: Int, uri: String, scaleFactor: Float) {
    val map = Arguments.createMap()
    map.putString("uri", uri)
    map.putInt("resultCode", resultCode)

    @Suppress("UsePropertyAccessSyntax")
    val height = PixelUtil.toDIPFromPixel(scaleFactor).toInt()

    map.putInt("height", height)

    // A React Native callback may be invoked only once, so it is cleared right after use.
    callback?.invoke(map)
    callback = null
  }

  @ReactMethod
  fun setScreenShotEnabled(enabled: Boolean) {
    val activity = currentActivity

    if (enabled) {
      // Window flags are changed on the UI thread, and nothing happens when there is no current
      // activity.
      activity?.runOnUiThread {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
      }
    } else {
      activity?.runOnUiThread {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
      }
    }
  }

  override fun getConstants(): Map<String, Any> {
    return hashMapOf(
      "SHOT_SUCCESS" to SHOT_SUCCESS,
      "SHOT_FAIL_PERMISSION" to SHOT_FAIL_PERMISSION,
      "SHOT_FAIL_NOVIEW" to SHOT_FAIL_NO_VIEW,
      "SHOT_FAIL_UNKNOWN" to SHOT_FAIL_UNKNOWN,
      "SHOT_FAIL_NONSUPPORT_LONG_SCREEN_SHOT" to SHOT_FAIL_NONSUPPORT_LONG_SCREEN_SHOT
    )
  }

  @ReactMethod
  fun takeSnapshot(map: ReadableMap, cbk: Callback) {
    callback = cbk
    if (map.getBoolean("isLongScreenShot")) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        longScreenShotCompat.options = map
        longScreenShotCompat.startSnapshot()
      } else {
        invokeCallback(SHOT_FAIL_NONSUPPORT_LONG_SCREEN_SHOT, "", 0f)
      }
    } else {
      getOneScreenShot(map)
    }
  }

  @ReactMethod
  fun stopLongScreenShot() {
    // Forwards cancellation to the scrolling capture.
    longScreenShotCompat.cancel()
  }

  override fun getName() = TAG
}
