/*
 * Captures a bitmap of the current activity's screen region and hands it, or null on any failure,
 * to a CaptureCallback. The constructor picks a strategy by API level: the legacy one draws the
 * content view's drawing cache and crops it, while the projection one reuses that path unless
 * options.useRecord is set. With useRecord, it gets screen-capture permission through
 * startActivityForResult, binds CaptureService with the granted result, and runs the service's
 * capture on the io scheduler. permissionSubject links the permission observable, onActivityResult
 * and the service connection, and the grant kept in captureIntent's extras lets later captures
 * bind without asking again.
 */
package com.torverex.snapshot

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import android.view.View
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.ReactApplicationContext

class SnapshotManager constructor(private val reactContext: ReactApplicationContext) {

    /**
     * Chosen once per manager, so every capture call on this instance uses the same strategy.
     */
    private val strategy: CaptureStrategy =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ProjectionCaptureStrategy(reactContext)
        } else {
            LegacyCaptureStrategy()
        }

    companion object BitmapCropper {
        /**
         * Clamps the origin to be non-negative and shrinks the size to fit the bitmap; for a
         * 1080-wide bitmap, x=1000 and width=200 give w=min(200, 80)=80. An x past the bitmap's
         * width gives w <= 0, and createBitmap then throws IllegalArgumentException, which the
         * legacy capture catches.
         */
        fun crop(bitmap: Bitmap, width: Int, height: Int, options: SnapshotOptions): Bitmap {
            val x = Math.max(0, options.x)
            val y = Math.max(0, options.y)
            val w = Math.min(options.width, width - x)
            val h = Math.min(options.height, height - y)
            return Bitmap.createBitmap(bitmap, x, y, w, h)
        }
    }

    interface CaptureStrategy {
        fun capture(reactContext: ReactApplicationContext, listener: CaptureCallback, options: SnapshotOptions)
    }

    /**
     * Open so the projection strategy can fall back to this drawing-cache path through
     * super.capture.
     */
    private open class LegacyCaptureStrategy : CaptureStrategy {
        override fun capture(reactContext: ReactApplicationContext, listener: CaptureCallback, options: SnapshotOptions) {
            val activity = reactContext.currentActivity
            if (activity == null) {
                listener.onCaptured(null)
                return
            }
            val window = activity.window
            // A missing content view ends the capture with a null result instead of throwing.
            val view = (window.decorView.findViewById<View>(android.R.id.content)) ?: let {
                listener.onCaptured(null)
                return
            }
            // A view with zero width or height has nothing to draw, so the capture stops here with
            // null.
            if (view.width == 0 || view.height == 0) {
                listener.onCaptured(null)
                return
            }
            // The cache must be enabled before drawingCache is read, and it is turned off again
            // after cropping whether or not the crop succeeded.
            view.isDrawingCacheEnabled = true
            val bitmap = view.drawingCache
            val result = try {
                BitmapCropper.crop(bitmap, bitmap.width, bitmap.height, options)
            } catch (e: IllegalArgumentException) {
                null
            }
            view.isDrawingCacheEnabled = false
            listener.onCaptured(result)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ProjectionCaptureStrategy(private val reactContext: ReactApplicationContext) : LegacyCaptureStrategy(), ActivityEventListener {

        private val projectionManager: MediaProjectionManager =
            reactContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

        /**
         * A "data" extra on this intent means permission was already granted, so later captures
         * bind the service directly.
         */
        private val captureIntent = Intent(reactContext, CaptureService::class.java)
        private var captureService: CaptureService? = null
        /**
         * Emitted to the subscriber once the service connects, and PermissionResultHandler writes
         * the emitted value back here.
         */
        private var permissionGranted = true
        /**
         * Holds the emitter of the most recent subscription; onServiceConnected and
         * onActivityResult push into it.
         */
        private var permissionSubject: io.reactivex.Emitter<Boolean>? = null

        private val serviceConnection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName) {
                captureService = null
            }

            // The projection manager is handed to the binder before emitting, so the service has
            // it when PermissionResultHandler calls captureScreen.
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val binder = service as CaptureService.CaptureBinder
                captureService = binder.service
                binder.setProjectionManager(projectionManager)
                permissionSubject?.onNext(permissionGranted)
                permissionSubject?.onComplete()
            }
        }

        /**
         * Registers for activity results so onActivityResult can receive the outcome of the
         * permission dialog.
         */
        init {
            reactContext.addActivityEventListener(this)
        }

        @SuppressLint("CheckResult")
        override fun capture(reactContext: ReactApplicationContext, listener: CaptureCallback, options: SnapshotOptions) {
            if (!options.useRecord) {
                super.capture(reactContext, listener, options)
            } else {
                createPermissionObservable()
                    .subscribe(PermissionResultHandler(this, options, reactContext, listener), PermissionErrorHandler(listener))
            }
        }

        /**
         * Each subscription either binds at once or opens the permission dialog; the value is
         * emitted later from onServiceConnected, or an error from onActivityResult.
         */
        private fun createPermissionObservable(): io.reactivex.Observable<Boolean> {
            return io.reactivex.Observable.create(object : io.reactivex.ObservableOnSubscribe<Boolean> {
                override fun subscribe(e: io.reactivex.ObservableEmitter<Boolean>) {
                    permissionSubject = e
                    if (captureIntent.hasExtra("data")) {
                        reactContext.bindService(captureIntent, serviceConnection, Context.BIND_AUTO_CREATE)
                    } else {
                        // Request code 2 marks the screen-capture permission result in onActivityResult.
                        reactContext.currentActivity!!.startActivityForResult(projectionManager.createScreenCaptureIntent(), 2)
                    }
                }
            })
        }

        override fun onNewIntent(intent: Intent?) {
        }

        /**
         * A denial or missing data emits an error, which PermissionErrorHandler turns into
         * onCaptured(null). A grant stores the result code and data on captureIntent, then binds
         * the service.
         */
        override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != 2) return
            if (resultCode != Activity.RESULT_OK || data == null) {
                permissionSubject?.onError(IllegalStateException())
                return
            }
            captureIntent.putExtra("code", resultCode)
            captureIntent.putExtra("data", data)
            reactContext.bindService(captureIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        }

        private class PermissionErrorHandler(val listener: CaptureCallback) : io.reactivex.functions.Consumer<Throwable> {
            override fun accept(t: Throwable) {
                listener.onCaptured(null)
            }
        }

        private class PermissionResultHandler(
            val strategy: ProjectionCaptureStrategy,
            val options: SnapshotOptions,
            val reactContext: ReactApplicationContext,
            val listener: CaptureCallback) : io.reactivex.functions.Consumer<Boolean> {
            override fun accept(t: Boolean) {
                strategy.permissionGranted = t
                // captureService is set in onServiceConnected before the value is emitted, so it
                // is non-null when this runs.
                val service = strategy.captureService!!
                // doFinally stops the projection and unbinds after either success or error, and
                // the work is subscribed on the io scheduler.
                service.captureScreen(t, options)
                    .doFinally(ProjectionStopAction(this))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(CaptureSuccessHandler(this), CaptureErrorHandler(this))
            }

            private class CaptureSuccessHandler(val resultHandler: PermissionResultHandler) : io.reactivex.functions.Consumer<Bitmap?> {
                override fun accept(t: Bitmap?) {
                    resultHandler.listener.onCaptured(t)
                }
            }

            private class CaptureErrorHandler(val resultHandler: PermissionResultHandler) : io.reactivex.functions.Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    resultHandler.listener.onCaptured(null)
                }
            }

            private class ProjectionStopAction(val resultHandler: PermissionResultHandler) : io.reactivex.functions.Action {
                override fun run() {
                    // Unbinding here means the next recorded capture binds again, reusing the
                    // stored extras.
                    val service = resultHandler.strategy.captureService as CaptureService
                    service.stopCapture()
                    resultHandler.reactContext.unbindService(resultHandler.strategy.serviceConnection)
                }

            }
        }

    }

    /**
     * A null image tells the caller that the capture failed at some step.
     */
    interface CaptureCallback {
        fun onCaptured(image: Bitmap?)
    }

    /**
     * Public entry point; it passes the manager's context to whichever strategy was chosen at
     * construction.
     */
    fun capture(listener: CaptureCallback, options: SnapshotOptions) {
        strategy.capture(reactContext, listener, options)
    }
}
