/*
 * Shows a remote image, loaded with Fresco, as the cell's content inside the icon layout. bindCell
 * clears the previous controller and resets imageLoaded. It then pads the image to line up with
 * style.padding and starts a request for cell.text resized to the cell's size. The controller
 * listener sets imageLoaded once loading succeeds or fails. A tap inside the image's drawn bounds
 * reports type 2 when the image is loaded and type 3 otherwise, and any other tap falls back to
 * the text-click path.
 */
package com.torverex.bi.table.holder

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.torverex.base.IFLogger
import com.torverex.base.util.StringUtils
import com.torverex.base.util.toPixel
import com.torverex.bi.table.bean.Cell
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.imagepipeline.image.ImageInfo

class ImageCellHolder(
        private val parentView: ViewGroup
) : IconCellHolder(parentView) {
    /**
     * Takes its image view from index 0 of the text layout built by IconCellHolder.
     */
    private val imageView = getTextLayout().getChildAt(0) as SimpleDraweeView
    private var imageWidth = 0
    private var imageHeight = 0
    /**
     * Written only by controllerListener and reset on every bind, so it is true just when the
     * current request's final image has been set.
     */
    private var imageLoaded = false
    /**
     * Added to textMarginLeft before toPixel, so it is in the same unit as that margin.
     */
    private val iconOffset = 18

    private val failIconName = "public_base_assets_icons_bi_others_image_load_fail"
    private val controllerListener = object : BaseControllerListener<ImageInfo>() {
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            imageLoaded = true
        }

        override fun onFailure(id: String?, throwable: Throwable?) {
            imageLoaded = false
        }
    }

    init {
        val hierarchy = imageView.hierarchy
        // getIdentifier returns 0 when no drawable has that name. The catch logs a failed
        // failure-image lookup instead of letting construction throw.
        val resId = parentView.context.resources.getIdentifier(
                failIconName,
                "drawable",
                parentView.context.packageName)
        val scaleType = ScalingUtils.ScaleType.FIT_CENTER
        hierarchy.setActualImageScaleType(scaleType)
        try {
            hierarchy.setFailureImage(resId, scaleType)
        } catch (e: Resources.NotFoundException) {
            IFLogger.error("icon not found")
        }
    }

    override val contentView: View
        get() = imageView

    override fun bindCell(position: Int, cell: Cell) {
        super.bindCell(position, cell)

        // Detaching the old controller stops a recycled holder from showing the previous cell's
        // image. Resetting the flag makes taps that arrive before the new image is set report type
        // 3.
        imageView.controller = null
        imageLoaded = false

        // toInt truncates, so a cell 120.9 wide asks for a 120-wide resize.
        imageWidth = cell.width.toInt()
        imageHeight = cell.height.toInt()

        val style = cell.style
        if (style != null) {
            val padding = style.padding
            if (null != padding) {
                // Example: iconOffset 18 plus textMarginLeft 6 gives 24 before toPixel. The content
                // padding already applied is subtracted, so the total left offset matches
                // style.padding.left.
                val leftInset = if (hasLeftIcon)
                    (iconOffset + style.textMarginLeft).toPixel().toInt()
                else
                    0

                // Right padding is reduced by the content padding already applied, like the left,
                // while top and bottom are used unchanged.
                imageView.setPadding(
                        padding.left - style.paddingLeft - leftInset,
                        padding.top,
                        padding.right - style.paddingRight,
                        padding.bottom)
            }
        }

        // Empty text leaves the controller null. computeImageBounds then yields an empty rect, so
        // every tap on the content reports type 0.
        if (StringUtils.isNotEmpty(cell.text)) {
            val request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(cell.text))
                    .setResizeOptions(com.facebook.imagepipeline.common.ResizeOptions(imageWidth, imageHeight)).build()
            val controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(request)
            // Animated images start playing as soon as they are set.
            controller.setAutoPlayAnimations(true)
            val drawee = controller.setControllerListener(controllerListener).build()
            imageView.controller = drawee
        }
    }

    override fun onContentTouched(x: Float, y: Float, localX: Float, localY: Float) {
        // Only INVISIBLE is treated as having no image; a GONE image view still goes through the
        // bounds test.
        if (imageView.visibility == View.INVISIBLE) {
            super.onContentTouched(x, y, localX, localY)
            return
        }

        // The image's drawn bounds are computed inside the view and then moved into parent
        // coordinates to match x and y.
        computeImageBounds(imageView, hitRect)
        parentView.offsetDescendantRectToMyCoords(imageView, hitRect)

        if (hitRect.contains(x.toInt(), y.toInt())) {
            if (imageLoaded) {
                emitCellClick(2, localX, localY)
            } else {
                emitCellClick(3, localX, localY)
            }
        } else {
            super.onContentTouched(x, y, localX, localY)
        }
    }

    /**
     * Fills outBounds with the image's actual drawn rectangle, shifted right and down by the
     * view's left and top padding. Example: image bounds (0, 10, 100, 60) with paddingLeft 8 and
     * paddingTop 4 become (8, 14, 108, 64).
     */
    private fun computeImageBounds(simpleDraweeView: SimpleDraweeView, outBounds: Rect) {
        val actualImageBounds = RectF()
        // The hierarchy is read through the controller, so it is null whenever no controller is
        // attached.
        val hierarchy = simpleDraweeView.controller?.let { it.hierarchy }
        // The bounds stay zero unless the hierarchy is an GenericDraweeHierarchy, giving a rect that contains no
        // point.
        if (hierarchy != null && hierarchy is GenericDraweeHierarchy) {
            hierarchy.getActualImageBounds(actualImageBounds)
        }

        outBounds.left = actualImageBounds.left.toInt() + simpleDraweeView.paddingLeft
        outBounds.top = actualImageBounds.top.toInt() + simpleDraweeView.paddingTop
        outBounds.right = actualImageBounds.right.toInt() + simpleDraweeView.paddingLeft
        outBounds.bottom = actualImageBounds.bottom.toInt() + simpleDraweeView.paddingTop
    }
}
