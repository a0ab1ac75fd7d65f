/*
 * Captures a scrollable React Native view as one tall bitmap by scrolling it page by page, drawing
 * a scaled copy of a capture view after each scroll, and stitching the copies together.
 * startSnapshot clears state, finds the target (an FCTScrollView or a RecyclerView) from option
 * IDs, reads the geometry and schedules startCapture. From then on, scroll listeners and
 * captureFrame drive a loop: each frame is drawn one second after its scroll, and the next scroll
 * is issued until the end is reached. The stitch methods copy the stored frames into one bitmap,
 * and finishCapture hands it to the CaptureListener, detaches listeners, restores the scroll
 * position and clears state. All work is posted to the main looper.
 */
package com.torverex.snapshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.view.View.OnScrollChangeListener
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.OnScrollListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.PixelUtil
import com.torverex.base.react.view.scrollview.FCTScrollView
import com.torverex.base.widget.TableLayoutManager
import kotlin.math.ceil
import kotlin.math.round

class ScrollScreenshot(reactContext: ReactApplicationContext, captureListener: CaptureListener) {
    private val reactContext: ReactApplicationContext = reactContext
    private val captureListener: CaptureListener = captureListener
    private var scrollTarget: View? = null
    var options: ReadableMap = Arguments.createMap()
    /**
     * Every frame and the stitched result are drawn at this factor, and it is also passed to the
     * listener with the result.
     */
    private var scale = 0.5f
    private var captureView: ViewGroup? = null

    /**
     * Unscaled height of the captured content. readOptions starts it at one page, and the
     * RecyclerView listener adds each downward page scrolled, multiplied by scaleY.
     */
    private var totalHeight = 0f
    /**
     * Scroll step for FCTScrollView. It is the height option in pixels minus one, so 400 dp at
     * density 2 gives 800 px and a step of 799.
     */
    private var pageHeight = 0
    private var scaledPageHeight = 0f
    private var scaledWidth = 0
    private var scaledHeight = 0
    private var captureX = 0
    private var captureY = 0
    private var pendingOffset = 0
    /**
     * Key for the next frame in bitmaps, and after the loop the number of frames. The scroll view
     * listener expects scrollY to equal snapshotIndex * pageHeight.
     */
    private var snapshotIndex = 0

    /**
     * Set once the final, shorter page is on screen, so that page is captured only once and the
     * timeout does not stitch early.
     */
    private var reachedEnd = false
    /**
     * For FCTScrollView this is the offset before capture. For RecyclerView it adds up the
     * negative dy of the jump to the top, so restoreScrollPosition can return there.
     */
    private var savedScrollY = 0
    private var cancelled = false

    private val bitmaps: SparseArray<Bitmap> = SparseArray<Bitmap>()
    private val paint: Paint = Paint()

    /**
     * Both handlers use the main looper so frames draw on the UI thread. finishCapture clears both
     * so no frame or timeout runs after a result.
     */
    private val captureHandler = Handler(Looper.getMainLooper())
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private var scrollListener: OnScrollListener? = null
    private var scrollChangeListener: OnScrollChangeListener? = null

    init {
        scrollListener = object : OnScrollListener() {
            // Downward distance scrolled since the last page was counted. It resets whenever a
            // page is captured.
            private var scrolledDistance = 0f
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward movement only comes from the jump to the top in startCapture. Its amount
                // is recorded and a frame is scheduled.
                if (dy < 0) {
                    savedScrollY += dy
                    captureFrame(recyclerView)
                } else {
                    scrolledDistance += dy.toFloat()
                    // A full step is height - 1, which matches scrollRecyclerBy in captureFrame.
                    // With a 1000 px list, a page counts once 999 px have been scrolled.
                    if (scrolledDistance.toInt() == recyclerView.height - 1) {
                        totalHeight += (scrolledDistance * recyclerView.scaleY)
                        scrolledDistance = 0f
                        captureFrame(recyclerView)
                    } else if (!reachedEnd && !canRecyclerScrollDown(recyclerView)) {
                        totalHeight += (scrolledDistance * recyclerView.scaleY)
                        scrolledDistance = 0f
                        reachedEnd = true
                        captureFrame(recyclerView)
                    }
                }
            }
        }

        // View.OnScrollChangeListener needs API 23, so the scroll view's listener stays null below it.
        if (Build.VERSION.SDK_INT >= 23) {
            // captureFrame bumps snapshotIndex before scrolling by pageHeight. After the first
            // frame the index is 1, so arriving at scrollY 799 marks a full page with pageHeight
            // 799.
            scrollChangeListener = OnScrollChangeListener { v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                if (scrollY == snapshotIndex * pageHeight) {
                    captureFrame(v)
                } else if (!reachedEnd && !isAtPageBoundary(v as FCTScrollView)) {
                    reachedEnd = true
                    captureFrame(v)
                }
            }
        }
    }

    /**
     * True if the list can still scroll up or its TableLayoutManager has not reported the top. The
     * cast throws for any other layout manager.
     */
    private fun canRecyclerScrollUp(view: RecyclerView): Boolean {
        val layoutManager = view.layoutManager
        return (view.canScrollVertically(-1) || !(layoutManager as TableLayoutManager).isTopReached)
    }

    /**
     * Recycles stored frames but keeps scrollTarget, which finishCapture still needs.
     */
    private fun reset() {
        snapshotIndex = 0
        pendingOffset = 0
        savedScrollY = 0
        totalHeight = 0f
        reachedEnd = false
        cancelled = false
        recycleBitmaps(bitmaps)
    }

    /**
     * Walks the chain of first children until it reaches an FCTScrollView or a child that is not a
     * ViewGroup. The result may not be a scroll view, so startSnapshot checks its type.
     */
    private fun findScrollView(v: ViewGroup): View {
        var view: View = v
        val firstChild = v.getChildAt(0)
        if (v !is FCTScrollView && firstChild is ViewGroup) {
            view = findScrollView(firstChild as ViewGroup)
        }
        return view
    }

    /**
     * The listener gets the bitmap before it is recycled, so it must use it during the call.
     * restoreScrollPosition reads totalHeight and savedScrollY, so it has to run before reset.
     */
    private fun finishCapture(bitmap: Bitmap?) {
        timeoutHandler.removeCallbacksAndMessages(null)
        captureHandler.removeCallbacksAndMessages(null)
        captureListener.onSnapshot(bitmap, options, scale)
        removeScrollListener()
        restoreScrollPosition()
        reset()
        bitmap?.recycle()
    }

    /**
     * options must already hold scrollViewID, captureViewID, height, x and y. A missing activity
     * or view throws at the !!, and if no target type matches, the listener is never called.
     */
    fun startSnapshot() {
        reset()

        val activityRootView = findActivityView(options.getInt("scrollViewID")) as ViewGroup?
        val scrollView = findScrollView(activityRootView!!)

        readOptions()

        if (scrollView is FCTScrollView) {
            scrollTarget = scrollView
            startCaptureDelayed(scrollView)
        } else {
            val recyclerView = findRecyclerView(activityRootView)
            if (recyclerView is RecyclerView) {
                scrollTarget = recyclerView
                startCaptureDelayed(recyclerView)
            }
        }
    }

    /**
     * At each level it checks the child at index 3 for a RecyclerView, then descends through the
     * first child.
     */
    private fun findRecyclerView(v: ViewGroup): View {
        var view: View = v

        val firstChild = v.getChildAt(3)
        if (firstChild is RecyclerView) {
            view = firstChild
        } else if (v.getChildAt(0) is ViewGroup) {
            view = findRecyclerView (v.getChildAt(0) as ViewGroup)
        }

        return view
    }

    /**
     * scaledPageHeight for 400 dp at density 2 is (800 - 1) * 0.5 = 399.5. The offsets are scaled
     * and rounded up.
     */
    private fun readOptions() {
        captureView = findActivityView(options.getInt("captureViewID")) as ViewGroup?
        val dHeight = PixelUtil.toPixelFromDIP(options.getDouble("height"))
        pageHeight = dHeight.toInt() - 1
        totalHeight = dHeight - 1
        scaledPageHeight = totalHeight * scale
        scaledHeight = (captureView!!.height * scale).toInt()
        scaledWidth = (captureView!!.width * scale).toInt()

        captureX = ceil(PixelUtil.toPixelFromDIP(options.getDouble("x")) * scale).toInt()
        captureY = ceil(PixelUtil.toPixelFromDIP(options.getDouble("y")) * scale).toInt()
    }

    /**
     * Each frame is the whole capture view at the current scale. After storing it, the method
     * either issues the next scroll or stitches, unless cancel has run.
     */
    private fun captureFrame(v: View) {
        captureHandler.postDelayed({
            val bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.scale(scale, scale)
            // A view draws its content unscrolled (its parent applies its scroll), so a scrolled
            // capture view is shifted back to what it shows.
            canvas.translate(-captureView!!.scrollX.toFloat(), -captureView!!.scrollY.toFloat())
            captureView!!.draw(canvas)
            bitmaps.put(snapshotIndex++, bitmap)

            if (!cancelled) {
                if (v is RecyclerView) {
                    if (canRecyclerScrollDown(v)) {
                        // Scrolling by height - 1 keeps the listener's equality test in step with
                        // this call.
                        scrollRecyclerBy(v, v.height - 1)
                    } else {
                        v.removeOnScrollListener(scrollListener!!)
                        stitchRecyclerView(v)
                    }
                } else if (v is FCTScrollView) {
                    if (isAtPageBoundary(v)) {
                        v.scrollBy(0, pageHeight)
                    } else {
                        v.setOnScrollChangeListener(null)
                        stitchScrollView(v)
                    }
                }
            }
        }, 1000)
    }

    private fun findActivityView(viewId: Int): View? {
        val activity = reactContext.currentActivity
        return activity?.findViewById<View>(viewId)
    }

    /**
     * Frame 0 fills the top page, frame 1 starts at scaledPageHeight, and each later frame moves
     * down by the scaled step. For a 1000 px list, round(999 * 0.5) = 500.
     */
    private fun stitchRecyclerView(recyclerView: RecyclerView) {
        var bottomTone = round((recyclerView.height - 1) * recyclerView.scaleX * scale)

        val totalSnapshotHeight = totalHeight * scale
        val scrolledDistance = bottomTone
        // Rows left for the last frame after the first page and the full steps. With a 1598.5
        // total, a page of 399.5 and 4 frames, 1598 - 399.5 - 1000 = 198.5, which rounds to 198.
        val lastPartDistance = round(totalSnapshotHeight.toInt() - scaledPageHeight - (snapshotIndex - 2) * scrolledDistance)
        if (scaledWidth <= 0 || totalSnapshotHeight <= 0) {
            finishCapture(null)
            return
        }

        val bitmap = Bitmap.createBitmap(
            scaledWidth,
            totalSnapshotHeight.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)

        var currentScrollY = scaledPageHeight.toInt()
        // Source top for middle frames, so each copies its last bottomTone rows. When the page is
        // shorter than the step, as with 399.5 against 500, it starts at 0.
        val currentY = if ((scaledPageHeight - bottomTone).toInt() < 0) 0 else ceil(scaledPageHeight + 1 * scale - bottomTone).toInt()
        canvas.drawColor(Color.WHITE)
        for (index in 0 until bitmaps.size()) {
            val snapshot = bitmaps[index]
            if (index > 1) {
                currentScrollY += ceil(scrolledDistance).toInt()
            }
            var src: Rect? = null
            var dst: Rect? = null
            if (index == 0) {
                src = Rect(captureX, 0, scaledWidth, scaledPageHeight.toInt())
                dst = Rect(captureX, 0, scaledWidth, scaledPageHeight.toInt())
            } else if (index == bitmaps.size() - 1) {
                src = Rect(captureX, (scaledPageHeight - lastPartDistance).toInt(), scaledWidth, scaledPageHeight.toInt())
                dst = Rect(captureX, currentScrollY, scaledWidth, (currentScrollY + lastPartDistance).toInt())
            } else {
                src = Rect(captureX, currentY, scaledWidth, scaledPageHeight.toInt())
                dst = Rect(captureX, currentScrollY, scaledWidth, (currentScrollY + bottomTone).toInt())
            }
            canvas.drawBitmap(snapshot, src, dst, paint)
        }
        finishCapture(bitmap)
    }

    /**
     * The height is the first page plus the final scrollY, scaled. With a 799 page, a final
     * scrollY of 1798 and 4 frames: 1298.5 - 3 * 399 gives a last part of 101.
     */
    private fun stitchScrollView(scrollView: FCTScrollView) {
        val totalSnapshotHeight = (totalHeight + scrollView.scrollY) * scale
        val lastPartHeight = (totalSnapshotHeight - (snapshotIndex - 1) * scaledPageHeight.toInt()).toInt()

        if (scaledWidth <= 0 || totalSnapshotHeight <= 0) {
            finishCapture(null)
            return
        }

        val bitmap = Bitmap.createBitmap(
            scaledWidth,
            totalSnapshotHeight.toInt(),
            Bitmap.Config.ARGB_8888
        )
        val fullCanvas = Canvas(bitmap)

        fullCanvas.drawColor(Color.WHITE)

        for (index in 0 until bitmaps.size()) {
            val snapshot = bitmaps[index]
            val currentYPosition = scaledPageHeight.toInt() * index

            var rec: Rect
            var dst: Rect
            if (index == bitmaps.size() - 1) {
                // The last frame copies only the bottom lastPartHeight rows of its window, which
                // starts at captureY.
                rec = Rect(captureX, (captureY + scaledPageHeight - lastPartHeight).toInt(), scaledWidth, (captureY + scaledPageHeight).toInt())
                dst = Rect(captureX, currentYPosition, scaledWidth, currentYPosition + lastPartHeight)
            } else {
                rec = Rect(captureX, captureY, scaledWidth, (captureY + scaledPageHeight).toInt())
                dst = Rect(captureX, currentYPosition, scaledWidth, (currentYPosition + scaledPageHeight).toInt())
            }
            fullCanvas.drawBitmap(snapshot, rec, dst, paint)
        }
        finishCapture(bitmap)
    }

    fun startCaptureDelayed(sourceView: View) {
        captureHandler.postDelayed({ startCapture(sourceView) }, 500)
    }

    private fun startCapture(sourceView: View) {
        if (sourceView is RecyclerView) {
            sourceView.addOnScrollListener(scrollListener!!)

            if (canRecyclerScrollUp(sourceView)) {
                // scroll far up so capturing starts at the top of the list
                scrollRecyclerBy(sourceView, -1073741824)
            } else {
                captureFrame(sourceView)
            }
        } else if (sourceView is FCTScrollView) {
            // Saved both for restoring the position and for the timeout check below.
            savedScrollY = sourceView.scrollY
            sourceView.scrollTo(0, 0)
            sourceView.setOnScrollChangeListener(scrollChangeListener)

            captureFrame(sourceView)

            // After two seconds, if the view still sits at the saved offset and the end was not
            // reached, it stitches the frames stored so far.
            timeoutHandler.postDelayed({
                if (scrollTarget != null && scrollTarget!!.scrollY == savedScrollY && !reachedEnd) {
                    stitchScrollView(sourceView)
                }
            }, 2000)
        }
    }

    /**
     * The flag stops any pending frame from scrolling further, and the listener receives null.
     */
    fun cancel() {
        cancelled = true
        finishCapture(null)
    }

    private fun recycleBitmaps(bitmaps: SparseArray<Bitmap>) {
        for (i in 0 until bitmaps.size()) {
            val bitmap = bitmaps[i]
            bitmap.recycle()
        }
        bitmaps.clear()
    }

    private fun removeScrollListener() {
        if (scrollTarget is RecyclerView) {
            val recyclerView = scrollTarget as RecyclerView
            recyclerView.removeOnScrollListener(scrollListener!!)
        } else if (scrollTarget is FCTScrollView) {
            val childScrollView = scrollTarget as FCTScrollView
            childScrollView.setOnScrollChangeListener(null)
        }
    }

    /**
     * For a RecyclerView it scrolls back up by the distance scrolled down, minus the upward jump.
     * With 3197 total, a 799 page and savedScrollY -500, it scrolls by -2398 + 500 = -1898.
     */
    private fun restoreScrollPosition() {
        if (scrollTarget is RecyclerView) {
            val recyclerView = scrollTarget as RecyclerView
            val unScrolledDistance = totalHeight.toInt() - pageHeight
            val firstScrolledDown = (-(unScrolledDistance / recyclerView.scaleY).toInt() - savedScrollY).toInt()
            scrollRecyclerBy(recyclerView, firstScrolledDown)
        } else if (scrollTarget is FCTScrollView) {
            val childScrollView = scrollTarget as FCTScrollView
            childScrollView.scrollTo(0, savedScrollY)
        }
    }

    /**
     * The parent's child at index 1 is scrolled by the same distance, so the parent must be a
     * ViewGroup with at least two children.
     */
    private fun scrollRecyclerBy(view: RecyclerView, distance: Int) {
        view.scrollBy(0, distance)
        val parent = view.parent as ViewGroup
        val topToneView = parent.getChildAt(1)
        topToneView.scrollBy(0, distance)
    }

    private fun canRecyclerScrollDown(view: RecyclerView): Boolean {
        val layoutManager = view.layoutManager
        return (view.canScrollVertically(1) || !(layoutManager as TableLayoutManager).isBottomReached)
    }

    /**
     * True only when the view can scroll further and sits on an exact multiple of pageHeight.
     */
    private fun isAtPageBoundary(scrollView: FCTScrollView): Boolean {
        return scrollView.canScrollVertically(1) && scrollView.scrollY % pageHeight == 0
    }

    /**
     * Receives the stitched bitmap, or null on cancel or empty size, together with the options and
     * scale used.
     */
    fun interface CaptureListener {
        fun onSnapshot(bitmap: Bitmap?, options: ReadableMap?, scale: Float)
    }

    companion object
}
