/*
 * Captures one screen frame as a Bitmap through MediaProjection while running as a foreground
 * service. A client binds with an intent whose extras carry the projection result code and data,
 * then hands over the MediaProjectionManager through CaptureBinder before calling captureScreen.
 * The Observable returned by captureScreen builds the ImageReader, projection and virtual display
 * on subscription; the first frame that arrives on the background handler thread signals the
 * emitter, and acquireBitmap then reads and crops that frame. The reader, display and projection
 * stay in fields until stopCapture releases them, and onDestroy ends the handler thread.
 */
package com.torverex.snapshot

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Parcelable
import android.os.Process

import androidx.core.app.NotificationCompat

import com.facebook.react.uimanager.DisplayMetricsHolder

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.util.concurrent.TimeUnit

/**
 * Description: 一个辅助截屏的Service
 */
internal class CaptureService : Service() {
  private val notificationId = 99999
  private val notificationTitle = "Screen Capture"
  /**
   * Used both as the channel id and as the channel name shown to the user on Android O and later.
   */
  private val channelId = "FineMobile_Capture"

  private var mediaProjection: MediaProjection? = null
  private var imageReader: ImageReader? = null
  private var virtualDisplay: VirtualDisplay? = null

  private var projectionManager: MediaProjectionManager? = null
  /**
   * Filled from the bind intent in onBind and used only when startVirtualDisplay has to create a
   * projection.
   */
  private var resultCode: Int? = null
  private var projectionData: Intent? = null
  private var handler: Handler? = null

  private val binder = CaptureBinder()

  /**
   * setProjectionManager must run before the first capture, because startVirtualDisplay
   * dereferences projectionManager with !!.
   */
  inner class CaptureBinder : Binder() {
    val service: CaptureService get() = this@CaptureService

    fun setProjectionManager(mediaProjectionManager: MediaProjectionManager) {
      projectionManager = mediaProjectionManager
    }
  }

  @Suppress("UsePropertyAccessSyntax")
  private fun acquireBitmap(options: SnapshotOptions) : Bitmap {
    // The reader holds at most one image, so this returns the frame whose arrival completed the
    // emitter.
    val image = imageReader!!.acquireLatestImage()
    val width = image.width
    val height = image.height
    val planes = image.planes
    val buffer = planes[0].buffer
    val pixelStride = planes[0].pixelStride
    val rowStride = planes[0].rowStride
    // Bytes of padding at the end of each row. Example: width 1080, pixelStride 4, rowStride 4352
    // gives 32, so the bitmap is 1088 pixels wide while SnapshotManager.crop receives the real
    // width 1080.
    val rowPadding = rowStride - pixelStride * width

    // 行可能有填充，位图宽度按行跨度补齐
    val bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride,
                                     height, Bitmap.Config.ARGB_8888)
    // The copy takes the whole plane, row padding included, which is why the bitmap width was
    // widened to rowStride / pixelStride.
    bitmap.copyPixelsFromBuffer(buffer)

    val result = SnapshotManager.crop(bitmap, width, height, options)

    // Closing the image returns its buffer to the reader; with maxImages set to 1, no other image
    // can be acquired while this one is open.
    image.close()

    return result
  }

  private fun startForegroundNotification() {
    val builder = NotificationCompat.Builder(applicationContext, channelId)
    val intent = Intent()
    intent.setPackage(packageName)
    // The empty intent is limited to this package, and FLAG_IMMUTABLE is required for
    // PendingIntents on Android 12 and later.
    val pendingIntent = PendingIntent.getActivity(this, 0, intent,
                                                  PendingIntent.FLAG_IMMUTABLE)
    builder.setContentIntent(pendingIntent)
      .setSmallIcon(SnapshotResourceIds.snapshotImageId)
      .setContentTitle(notificationTitle)
      .setContentText(notificationTitle)

    // Notification channels exist only from Android O on; creating a channel with an id that
    // already exists does not add a second one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      val channel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW)
      notificationManager.createNotificationChannel(channel)
    }

    @Suppress("DEPRECATION")
    val notification = builder.build()
    startForeground(notificationId, notification)
  }

  /**
   * Starts a single background HandlerThread on first access and reuses it afterwards; onDestroy
   * quits its looper.
   */
  private val captureHandler: Handler get() {
      if (handler == null) {
        val handlerThread = HandlerThread("Capture-Thread", Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        handler = Handler(handlerThread.looper)
      }
      return handler!!
    }

  private fun startVirtualDisplay(emitter: ObservableEmitter<Boolean>) {
    if (virtualDisplay != null) {
      return
    }

    val metrics = DisplayMetricsHolder.getScreenDisplayMetrics()

    val screenWidth = metrics.widthPixels
    val screenHeight = metrics.heightPixels
    val densityDpi = metrics.densityDpi

    if (imageReader == null) {
      // RGBA_8888 matches the ARGB_8888 bitmap that acquireBitmap fills, and a capacity of 1 keeps
      // only one frame buffered.
      imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1)
    }
    imageReader?.setOnImageAvailableListener(object : ImageReader.OnImageAvailableListener {
      override fun onImageAvailable(reader: ImageReader) {
        // The listener is removed on the first frame so that later frames do not signal an emitter
        // that has already completed.
        imageReader?.setOnImageAvailableListener(null, null)
        emitter.onNext(true)
        emitter.onComplete()
      }
    }, captureHandler)

    if (mediaProjection == null) {
      mediaProjection = projectionManager!!.getMediaProjection(resultCode!!, projectionData!!)
    }

    // Mirrors the screen into the reader's surface at the same size and density the reader was
    // created with.
    virtualDisplay = mediaProjection!!.createVirtualDisplay(
      "screen-mirror", screenWidth, screenHeight, densityDpi,
      android.hardware.display.DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY or
        android.hardware.display.DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
      imageReader!!.surface, null, null
    )
  }

  /**
   * The display that writes into the reader's surface is released first, then the reader, then the
   * projection.
   */
  fun stopCapture() {
    virtualDisplay?.release()
    virtualDisplay = null
    imageReader?.close()
    imageReader = null
    mediaProjection?.stop()
    mediaProjection = null
  }

  fun captureScreen(delayAcquire: Boolean, options: SnapshotOptions): Observable<Bitmap> {
    startForegroundNotification()
    // With delayAcquire true, the bitmap is read 300 ms after the first frame signals; with false
    // it is read right away.
    val delay = (if (delayAcquire) 300 else 0).toLong()
    return Observable.create(ObservableOnSubscribe<Boolean> { emitter -> startVirtualDisplay(emitter) })
      .delay(delay, TimeUnit.MILLISECONDS)
      .map { acquireBitmap(options) }
  }

  override fun onBind(binderIntent: Intent?): IBinder {
    resultCode = binderIntent?.getIntExtra("code", -1) as Int
    projectionData = binderIntent.getParcelableExtra<Parcelable>("data") as Intent
    return binder
  }

  override fun onDestroy() {
    handler?.looper?.quitSafely()
    handler = null
    super.onDestroy()
  }
}
