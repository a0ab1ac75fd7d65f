/*
 * Text cell that shows cell.text in a TextView inside the icon layout. After IconCellHolder
 * applies the shared styling, bindCell sets the color, size, bold, italic, alignment and underline
 * from the cell's Style. Nothing on the text view changes when the style is null.
 */
package com.torverex.bi.table.holder

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torverex.bi.table.bean.Cell
import com.torverex.bi.table.render.alignmentToGravity
import com.torverex.bi.table.render.parseIntOrDefault

class TextCellHolder(root: ViewGroup) : IconCellHolder(root) {
    private val textView = getTextLayout().getChildAt(0) as TextView

    override val contentView: View
        get() = textView

    override fun bindCell(position: Int, cell: Cell) {
        super.bindCell(position, cell)

        val style = cell.style
        if (style != null) {
            // The fallback color is used when parseIntOrDefault cannot use textColor.
            textView.setTextColor(parseIntOrDefault(style.textColor, -15066598))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, style.textSize)
            // Bold is drawn with fake bold on the paint, and the typeface itself is only chosen by
            // italic.
            textView.paint.isFakeBoldText = style.bold
            if (style.italic) {
                textView.typeface = Typeface.defaultFromStyle(Typeface.ITALIC)
            } else {
                textView.typeface = Typeface.DEFAULT
            }
            textView.gravity = alignmentToGravity(style.textAlign)
            // Italic text gets one trailing space, so "abc" becomes "abc " and empty text stays
            // empty.
            val text = if (style.italic && cell.text.isNotEmpty()) String.format("%s%s", cell.text, " ") else cell.text
            if (style.underline) {
                val spannableString = SpannableString(text)
                // The underline span covers the whole string, including any trailing space added
                // for italic.
                spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                textView.text = spannableString
            } else {
                textView.text = text
            }
        }
    }
}
