/*
 * Lays out a cell as a left icon, a text area and a right icon inside a styled content box, and
 * subclasses put their own content view into the text area. bindCell applies the cell's Style to
 * alignment, margins, padding, the border tag, a background with an optional data bar, and both
 * icons. It also records hasLeftIcon, which ImageCellHolder reads after calling super.bindCell. A
 * touch is tested against the left icon first and then passed to onContentTouched, which
 * subclasses override. By default onContentTouched reports a text click.
 */
package com.torverex.bi.table.holder

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.react.uimanager.PixelUtil
import com.torverex.base.util.IconRegistry
import com.torverex.base.util.toPixel
import com.torverex.bi.table.TableItemIds
import com.torverex.bi.table.bean.Cell
import com.torverex.bi.table.bean.Padding
import com.torverex.bi.table.bean.Style
import com.torverex.bi.table.render.applyStyle
import com.torverex.bi.table.render.alignmentToGravity
import com.torverex.base.util.parseColor
import com.torverex.bi.table.render.parseIntOrDefault

open class IconCellHolder(
        private val rootView: ViewGroup
) : BaseCellHolder(rootView) {
    /**
     * Expects the root's first child to be a LinearLayout holding an ImageView, a LinearLayout and
     * a TextView at indices 0, 1 and 2, in that order; any other layout fails these casts when the
     * holder is constructed.
     */
    private val contentLayout = rootView.getChildAt(0) as LinearLayout
    private val textLayout = contentLayout.getChildAt(1) as LinearLayout
    private val leftIconView = contentLayout.getChildAt(0) as ImageView
    private val rightIconView = contentLayout.getChildAt(2) as TextView
    /**
     * Rewritten on each bind that has a style, so it reflects the cell most recently bound.
     */
    var hasLeftIcon = false
    /**
     * Scratch rectangle shared by every hit test in this holder and its subclasses; each test
     * overwrites it completely.
     */
    val hitRect = Rect()

    // Supplied by the concrete cell holders.
    open val contentView: View?
        get() = throw NullPointerException()

    fun getTextLayout(): LinearLayout {
        return textLayout
    }

    open fun onContentTouched(x: Float, y: Float, localX: Float, localY: Float) {
        emitCellClick(0, localX, localY)
    }

    /**
     * Layer 0 is the solid cell background, and parseIntOrDefault falls back to white. A data bar
     * is added as layer 1 only when the bar's start and end percentages differ.
     */
    private fun buildBackground(style: Style, cellWidth: Float): LayerDrawable {
        val drawableList = mutableListOf<Drawable>()
        val dataBar = style.dataBar
        val background = parseIntOrDefault(style.background, Color.WHITE)

        drawableList.add(ColorDrawable(background))

        return if (null != dataBar && dataBar.startPercent != dataBar.endPercent) {
            val dataBarDrawable = GradientDrawable()
            val dataBarColor = parseIntOrDefault(dataBar.color, Color.WHITE)
            val dataBarInset = PixelUtil.toPixelFromDIP(dataBar.inset.toDouble()).toInt()
            val dataBarImageWidth = cellWidth - 2 * dataBarInset
            val start = (dataBarInset + kotlin.math.round(dataBarImageWidth * dataBar.startPercent)).toInt()
            // end is used as a right inset, so the bar ends endPercent of the way across. Example
            // at density 1: cellWidth 200 and inset 4 give a usable width of 192. With
            // startPercent 0.25, start is 4 + 48 = 52. With endPercent 0.75, end is 4 + 48 = 52,
            // so the bar spans x 52 to 148.
            val end = (dataBarInset + kotlin.math.round(dataBarImageWidth * (1 - dataBar.endPercent))).toInt()

            dataBarDrawable.shape = GradientDrawable.RECTANGLE
            dataBarDrawable.setColor(dataBarColor)

            drawableList.add(dataBarDrawable)
            val layerDrawable = LayerDrawable(drawableList.toTypedArray())
            // Insets the bar layer by start on the left and end on the right, and by the data-bar
            // inset at the top and bottom.
            layerDrawable.setLayerInset(1, start, dataBarInset, end, dataBarInset)
            layerDrawable
        } else {
            LayerDrawable(drawableList.toTypedArray())
        }
    }

    /**
     * Without a style, only the merge flag is updated and every view keeps whatever the previous
     * bind set on it.
     */
    override fun bindCell(position: Int, cell: Cell) {
        super.bindCell(position, cell)

        val style = cell.style
        if (style != null) {
            textLayout.gravity = alignmentToGravity(style.textAlign)

            val padding: Padding? = style.backgroundPadding
            if (null != padding) {
                // The content box's margins change only when backgroundPadding is present,
                // otherwise the previous cell's margins remain.
                val params = contentLayout.layoutParams as LinearLayout.LayoutParams
                params.setMargins(padding.left, padding.top, padding.right, padding.bottom)
                contentLayout.layoutParams = params
            }

            contentLayout.setPadding(style.paddingLeft, style.paddingTop, style.paddingRight, style.paddingBottom)
            // Stores the style's border on the item view under tableItemId so that code holding
            // only the view can read it.
            itemView.setTag(TableItemIds.tableItemId, style.border)
            contentLayout.background = buildBackground(style, cell.width)

            val leftIcon = style.leftIcon
            val rightIcon = style.rightIcon
            // Copies the content view's current params, so only the left margin set below differs
            // from them.
            val contentParams = LinearLayout.LayoutParams(contentView?.layoutParams)
            if (!leftIcon.isNullOrBlank()) {
                val icon = IconRegistry.getIcon(leftIcon)
                val iconName = icon?.uri
                if (!iconName.isNullOrBlank()) {
                    // The icon's uri is resolved to a drawable resource id, and a non-positive id
                    // or a blank uri clears the image instead.
                    val helper = com.facebook.react.views.imagehelper.ResourceDrawableIdHelper.getInstance()
                    val resId = helper.getResourceDrawableId(itemView.context, iconName)
                    if (resId > 0) {
                        leftIconView.setImageResource(resId)
                    } else {
                        leftIconView.setImageBitmap(null)
                    }
                } else {
                    leftIconView.setImageBitmap(null)
                }
                contentParams.setMargins(style.textMarginLeft.toPixel().toInt(), 0, 0, 0)
                hasLeftIcon = true
            } else {
                hasLeftIcon = false
                contentParams.setMargins(0, 0, 0, 0)
            }
            contentView?.layoutParams = contentParams

            // The right icon's color is changed only when rightIconColor is non-blank, so
            // otherwise the color from the previous bind stays.
            rightIconView.applyStyle(rightIcon)
            val rightIconColor = style.rightIconColor
            if (!rightIconColor.isNullOrBlank()) {
                rightIconView.setTextColor(rightIconColor.parseColor())
            }

            // A blank leftIcon hides the view with GONE, and onTouch then skips the icon hit test.
            leftIconView.visibility = if (leftIcon.isNullOrBlank()) View.GONE else View.VISIBLE
            rightIconView.visibility = if (rightIcon.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }

    /**
     * The left icon is hit-tested first. x and y are compared in root coordinates, while localX
     * and localY pass through PixelUtil.toDIPFromPixel before being emitted.
     */
    override fun onTouch(x: Float, y: Float, localX: Float, localY: Float) {
        val localRawX = PixelUtil.toDIPFromPixel(localX)
        val localRawY = PixelUtil.toDIPFromPixel(localY)

        if (leftIconView.visibility == View.VISIBLE) {
            // getDrawingRect is in the icon's own coordinates, and offsetting it to the root lets
            // it be compared with x and y, which are in root coordinates.
            leftIconView.getDrawingRect(hitRect)
            rootView.offsetDescendantRectToMyCoords(leftIconView, hitRect)
            if (hitRect.contains(x.toInt(), y.toInt())) {
                emitCellClick(1, localRawX, localRawY)
                return
            }
        }

        // Taps that miss the icon, or arrive while it is hidden, go to the subclass content
        // handling.
        onContentTouched(x, y, localRawX, localRawY)
    }
}
