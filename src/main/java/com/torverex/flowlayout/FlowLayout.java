/*
 * Lays out children in rows, in one of two modes. In adaptive mode a row wraps when the next child
 * would overflow the padded width; otherwise each row holds columnsInRow children, each given an
 * equal column width. onMeasure walks the children once to total row widths and heights. onLayout
 * repeats the row split with measured sizes, fills rows, rowHeights and rowWidths, and then places
 * each row using the vertical and horizontal parts of gravity. spacing separates both neighbouring
 * children and neighbouring rows.
 */
package com.torverex.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.PixelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 流式布局
 * <ol>
 *  <h1>目前功能如下</h1>
 *  <li>重要属性排列顺序方式(gravity) 目前支持LEFT，CENTER_HORIZONTAL、RIGHT、TOP、CENTER_VERTICAL、BOTTOM</li>
 *  <li>子View间距（spacing）</li>
 *  <li>每行个数 默认为1</li>
 *  <li>适应属性（adaptive） 如果每行最后一个子元素显示不全则另起一行</li>
 * </ol>
 * <br>默认布局方式为向左对齐
 */
public class FlowLayout extends ViewGroup
{
    /**
     * Rebuilt at the start of each onLayout. Entry i of rows, rowHeights and rowWidths describes
     * the same row.
     */
    protected List<List<View>> rows = new ArrayList<>();  // 所有的行
    protected List<Integer> rowHeights = new ArrayList<>();   //所有行的高度
    protected List<Integer> rowWidths = new ArrayList<>();   //所有行的宽度
    /**
     * Scratch row that is filled during onLayout and later reused to walk the stored rows.
     */
    private List<View> currentRow = new ArrayList<>(); //当前行

    /**
     * The vertical part, FILL_VERTICAL, matches no case in onLayout, so rows are placed from the
     * top padding.
     */
    private  int gravity = Gravity.FILL_VERTICAL | Gravity.LEFT;
    private int spacing = (int) PixelUtil.toPixelFromDIP(5.0F); // 子View间距
    private boolean adaptive = true;  //是否自适应
    /**
     * Read only when adaptive is false, where it divides both the width and the child index, so it
     * must be at least 1.
     */
    private int columnsInRow = 1; // 每行多少个

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every generator yields MarginLayoutParams because measure and layout cast each child's
     * params to that type.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p)
    {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        //清理
        rows.clear();
        rowHeights.clear();
        rowWidths.clear();
        currentRow.clear();
        // Full view width including padding. The adaptive wrap test subtracts the padding, but the
        // fixed-column width divides this raw value.
        int width = getWidth();
        int height = getHeight();
        int rowWidth = 0;
        int linHeight = 0;
        // Zero right after a wrap, so a row's first child is tested without a gap. Example with
        // 100px free, spacing 5 and three 40px children: 0+0+40 fits (row 40), then 40+5+40 fits
        // (row 85), then 85+5+40=130 wraps, closing a row 85 wide.
        int space = 0; // 下一个子View前需要预留的间距
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int cWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int cHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                if (adaptive){
                    if (rowWidth + space + cWidth > width - getPaddingLeft() - getPaddingRight()) {
                        rowHeights.add(linHeight);
                        rows.add(currentRow);
                        rowWidths.add(rowWidth);//将当前行的宽度添加到集合中
                        currentRow = new ArrayList<>();
                        currentRow.add(child);
                        //重置
                        rowWidth = cWidth;
                        linHeight = cHeight;
                        space = 0;
                    } else {//不需要换行
                        space = spacing;
                        rowWidth += cWidth + (i == 0 ? 0 : spacing);
                        linHeight = Math.max(linHeight, cHeight);
                        currentRow.add(child);//将当前View存入集合
                    }
                } else
                {
                    // Example: width 300, three columns and spacing 5 give a 95px column.
                    int itemWidth = width / columnsInRow - spacing;
                    // Rows break on the raw child index, so GONE children still take a slot in the
                    // count.
                    if ((i != 0) && (i % columnsInRow == 0)) {
                        rowHeights.add(linHeight);
                        rows.add(currentRow); //添加当前行
                        rowWidths.add(rowWidth);
                        //初始化
                        currentRow = new ArrayList<>();
                        currentRow.add(child);
                        rowWidth = itemWidth;
                        linHeight = cHeight;
                        space = 0;

                    } else {
                        rowWidth += itemWidth + (i == 0 ? 0 : spacing);
                        linHeight = Math.max(linHeight, cHeight);
                        currentRow.add(child);//将当前View存入集合
                    }
                }
            }
        }

        // Closes the last row. With no visible children, this leaves one empty row of height 0.
        rowHeights.add(linHeight);
        rowWidths.add(rowWidth);
        rows.add(currentRow);
    //计算总高度
    int totalHeight = 0;
    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    for(int i = 0; i <rowHeights.size();i++){
        totalHeight +=  rowHeights.get(i);
    }
    // Rows are separated by spacing, so n rows add n−1 gaps.
    totalHeight = totalHeight+spacing * (rowHeights.size() - 1);
    int top = paddingTop;

    switch (gravity & Gravity.VERTICAL_GRAVITY_MASK){
        case Gravity.TOP:
            top = paddingTop;
            break;
        case Gravity.CENTER_VERTICAL:
            // Content that does not fit stays pinned to the top padding. Example: height 200,
            // padding 10 top and bottom, and content 100 give top = 10 + (200−100−20)/2 = 50.
            if(height <= paddingTop+ totalHeight+getPaddingBottom()){
                top = paddingTop;
            }else{
                top = paddingTop + (height - totalHeight - getPaddingTop() - getPaddingBottom())/2;
            }
            break;
        case Gravity.BOTTOM:
            // Lands above the top padding when the content is taller than the view.
            top = height - totalHeight - getPaddingBottom();
            break;

        default:
            top =  paddingTop;
        break;
    }

    int lines = rows.size();
    for(int i = 0; i< lines;i++){
        currentRow = rows.get(i);
        int lineHeight = rowHeights.get(i);
        int lineWidth = rowWidths.get(i);
        int left = paddingLeft;
       // Each row is aligned using its own width. A START gravity from setGravity matches none of
       // these cases and aligns left. Example for center: width 300, no padding and a row 200 wide
       // give left 50.
       switch (gravity&Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK){
           case Gravity.LEFT:
               left =  paddingLeft;
               break;
           case Gravity.CENTER_HORIZONTAL:
               left = paddingLeft +(width - lineWidth - getPaddingLeft() - getPaddingRight())/2;
               break;
           case Gravity.RIGHT:
               left = width - lineWidth - getPaddingRight();
               break;
           default:
               left =  paddingLeft;
            break;
       }
        for(int j = 0 ; j < currentRow.size(); j++){
            View child = currentRow.get(j);

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            // 计算childView的left,top,right,bottom
            int lc = left + lp.leftMargin;
            int tc = top + lp.topMargin;
            // In fixed-column mode every child is sized to the column width, while its height
            // stays as measured.
            int childWidth = adaptive ? child.getMeasuredWidth() : width / columnsInRow - spacing;
            int rc = lc + childWidth;
            int bc = tc + child.getMeasuredHeight();
            child.layout(lc, tc, rc, bc);

            // Advances past the child's margins plus one gap.
            left += childWidth + spacing+ lp.leftMargin + lp.rightMargin;
        }

        // The next row starts below this row's tallest child plus one gap.
        top += lineHeight + spacing ;

    }
    }

    /**
     * Measures each child against this layout's specs, then repeats onLayout's row split to find
     * the widest row and the sum of row heights.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // wrap_content
        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();
        // Starts at 1, so with no children the height adds no gap.
        int rowCount = 1;
        int space = 0; // 下一个子View前需要预留的间距

        // 测量子View的宽和高
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // A GONE last child still has to flush the open row into the totals.
                if (i == cCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (adaptive) {
                // Same wrap test as onLayout, but against the spec size rather than the laid-out
                // width.
                if (space + lineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight())// 如果需要换行
                {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                    lineWidth = childWidth;
                    lineHeight = childHeight;
                    space = 0;
                    rowCount++;
                } else // 未换行
                {
                    lineWidth += childWidth + (i == 0 ? 0 : spacing);
                    lineHeight = Math.max(lineHeight, childHeight);
                    space = spacing;
                }
            } else {
                if ((i != 0 && (i % columnsInRow) == 0)) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                    //重置
                    lineWidth = childWidth;
                    lineHeight = childHeight;
                    rowCount++;
                    space = 0;
                } else //未换行
                {
                    lineWidth += childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                    space = i == 0 ? 0 : spacing;
                }
            }
            // 如果是最后一个，则将当前记录的最大宽度和当前lineWidth做比较
            if (i == cCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        height = height + spacing * (rowCount - 1);
        // EXACTLY keeps the parent's size; any other mode reports the content size plus padding.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? widthSize : width + getPaddingLeft() + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? heightSize : height + getPaddingTop() + getPaddingBottom());
    }

    /**
     * Only registers this layout with the adapter; children appear once the adapter's populate
     * runs.
     */
    public  void setAdapter(LayoutAdapter adapter){
        adapter.setFlowLayout(this);
    }

     /**
      * Like setColumnsInRow, stores the value without requesting layout, so it takes effect on the
      * next measure and layout pass.
      */
     public  void setAdaptive(boolean adaptive){
        this.adaptive = adaptive;
    }

    public  void  setColumnsInRow(int columnsInRow){
        this.columnsInRow = columnsInRow;
    }

    /**
     * Fills a missing horizontal part with START and a missing vertical part with TOP. Requests a
     * relayout only when the value changes.
     */
    public void setGravity(int gravity)
    {
        if (this.gravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;
            requestLayout();
        }
    }

    // 设置间距
    public void setSpace(int spacing)
    {
        // Used between children and between rows in both passes.
        this.spacing = spacing;
        requestLayout();
    }
}
