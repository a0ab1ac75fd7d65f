/*
 * Hosts one movable, multi-line text box for adding text to the sketch. A confirmed single tap
 * shows the box at the tap point with the soft keyboard. Dragging moves the box by updating
 * scrollX and scrollY, which onLayout reads to place it. A tap outside the box, or finish, commits
 * non-empty text as a layer through SketchPadView.addLayer; an empty box is hidden and its
 * position reset. The inner StyledEditText limits cursor scrolling to the area above the bound
 * supplied through setMinimumSize.
 */
package com.torverex.sketchpad.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.views.view.ReactViewBackgroundDrawable;
import com.torverex.sketchpad.SketchLayerView;
import com.torverex.sketchpad.SketchPadView;

public class TextInputView extends SketchLayerView {

    /**
     * Gap kept between the box's right edge and this view's right edge when capping the box width.
     */
    private final int edgeGap = (int) PixelUtil.toPixelFromDIP(15.0F);
    /**
     * Cap on the extra space below the cursor line that StyledEditText asks to keep visible.
     */
    private final int maxExtraHeight = (int) PixelUtil.toPixelFromDIP(75.0F);

    private final int padding = (int) PixelUtil.toPixelFromDIP(15.0F);
    private final int defaultTextSize = (int) PixelUtil.toPixelFromDIP(24.0F);
    private final int defaultBorderWidth = (int) PixelUtil.toPixelFromDIP(1.0F);
    private final int defaultBorderRadius = (int) PixelUtil.toPixelFromDIP(2.0F);

    private final int defaultTextColor = Color.BLACK;
    private final int defaultBorderColor = Color.BLACK;
    private final int defaultBackgroundColor = Color.WHITE;
    private final int defaultCursorColor = Color.BLACK;

    /**
     * Border colour given to the box when it is committed, replacing the editing border colour.
     */
    private int drawBorderColor = Color.BLACK;

    private androidx.customview.widget.ViewDragHelper dragHelper;

    private InputMethodManager inputMethodManager;

    /**
     * Offset of the box's top-left corner inside this view; onLayout places the box from these,
     * and both dragging and the first tap write them.
     */
    private int scrollX = 0;
    private int scrollY = 0;

    private StyledEditText input;

    private GestureDetector gestureDetector;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private SketchPadView listener;

    public TextInputView(Context context, SketchPadView listener) {
        super(context);
        init(context, listener);
    }

    private void init(Context context, SketchPadView listener) {
        this.listener = listener;

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        setBackgroundColor(Color.TRANSPARENT);
        input = new StyledEditText(context);
        input.setText("");
        // Stops landscape keyboards from replacing the screen with a full-screen extracted editor.
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Goes to the overridden setBackgroundColor, which recolours the React background drawable
        // instead of replacing it.
        input.setBackgroundColor(Color.parseColor("#AAFFFFFF"));
        input.setTextColor(Color.BLACK);
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        input.setMinEms(2);
        input.setMinLines(1);
        input.setPadding(padding, padding, padding, padding);
        input.setSingleLine(false);
        // Hidden until the first tap; onMeasure skips measuring a GONE box.
        input.setVisibility(View.GONE);

        // After each layout pass, scroll the cursor back into view, since growing text or a moved
        // box can push it out.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                input.bringPointIntoView(input.getSelectionStart());
            }
        };
        input.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before each edit, the box may grow to the width remaining on its right minus
                // edgeGap; once it fills that width, it is frozen there so more text wraps. For
                // example, with a view width of 1080, left 600, box width 300 and a 45px gap, the
                // remaining 480 exceeds 300, so maxWidth becomes 435.
                int screenWidthLeft = getWidth() - input.getLeft();
                int inputWidth = input.getWidth();
                if (screenWidthLeft > inputWidth) {
                    // 说明屏幕宽度还够用
                    input.setMaxWidth(screenWidthLeft - edgeGap);
                } else {
                    // 说明屏幕宽度不够了就不再增加宽度了
                    input.setMaxWidth(inputWidth);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addView(input, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // On detach, hide the keyboard and unregister both the layout listener and this
                // attach listener itself.
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
                input.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                removeOnAttachStateChangeListener(this);
            }
        });

        androidx.customview.widget.ViewDragHelper.Callback callback = new androidx.customview.widget.ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return top;
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return true;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                // Storing the new corner and requesting layout is needed because onLayout
                // re-places the box from scrollX and scrollY; without it, the next layout would
                // snap the box back. Dragging also hides the keyboard.
                scrollX = left;
                scrollY = top;
                requestLayout();
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            }
        };
        dragHelper = androidx.customview.widget.ViewDragHelper.create(this, 1.0f, callback);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector see the rest of the gesture, which it
                // needs to confirm a single tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                StyledEditText input = TextInputView.this.input;
                int touchX = (int) e.getX();
                int touchY = (int) e.getY();
                if (input.getVisibility() != View.VISIBLE) {
                    // 现在是不显示的
                    scrollX = touchX;
                    scrollY = touchY;

                    input.setVisibility(View.VISIBLE);

                    input.requestFocus();
                    input.setFocusable(true);

                    // Width cap from the tap to the right edge. For example, a 1080-wide view
                    // tapped at x 1000 with a 45px gap gives 35; a tap on or past the right edge
                    // passes the non-positive remainder through unchanged.
                    int screenWidthLeft = getWidth() - touchX;
                    input.setMaxWidth(screenWidthLeft > 0 ? screenWidthLeft - edgeGap : screenWidthLeft);

                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(input, 0);
                    }

                    // ensure cursor visible
                    input.bringPointIntoView(input.getSelectionStart());
                } else {
                    // 现在是显示的
                    if (touchX <= scrollX
                            || touchX >= scrollX + input.getWidth()
                            || touchY <= scrollY
                            || touchY >= scrollY + input.getHeight()) {
                        // 已经输入完毕了
                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        }
                        // A tap on or outside the box's edges ends input. With text, the box keeps
                        // focus off, takes drawBorderColor and becomes a layer. Without text, it
                        // is hidden and its corner reset so the next tap starts fresh. Taps inside
                        // the box change nothing here.
                        if (input.getText().length() > 0) {
                            input.clearFocus();
                            // 将这一层直接画入画布
                            input.setBorderColor(drawBorderColor);
                            TextInputView.this.listener.addLayer(TextInputView.this);
                        } else {
                            input.setVisibility(View.GONE);
                            scrollX = 0;
                            scrollY = 0;
                        }

                    }
                }
                return true;
            }
        });

    }

    @Override
    public void finish() {
        // Applies the same end-of-input rule as a tap outside the box, for callers that end input
        // without a tap.
        InputMethodManager inputMethodManager = this.inputMethodManager;
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        if (input.getText().length() > 0) {
            input.clearFocus();
            input.setBorderColor(drawBorderColor);
            listener.addLayer(this);
        } else {
            input.setVisibility(View.GONE);
            scrollX = 0;
            scrollY = 0;
        }
    }

    @Override
    public void setMinimumSize(int width, int height) {
        if (input != null) {
            // The height becomes the box's lower visibility bound for cursor scrolling; the box
            // relayouts only when the value changes.
            input.setViewportTop(height);
        }
    }

    @Override
    public void setDrawOption(ReadableMap option) {
        // dp options become whole pixels; colours go through Color.parseColor, which throws
        // IllegalArgumentException for a string it can't parse.
        int textSize = option.hasKey("textSize")
                ? (int) PixelUtil.toPixelFromDIP(option.getInt("textSize"))
                : this.defaultTextSize;
        int textColor = option.hasKey("textColor")
                ? Color.parseColor(option.getString("textColor"))
                : this.defaultTextColor;
        int borderWidth = option.hasKey("borderWidth")
                ? (int) PixelUtil.toPixelFromDIP(option.getInt("borderWidth"))
                : this.defaultBorderWidth;
        int borderColor = option.hasKey("borderColor")
                ? Color.parseColor(option.getString("borderColor"))
                : this.defaultBorderColor;
        int borderRadius = option.hasKey("borderRadius")
                ? (int) PixelUtil.toPixelFromDIP(option.getInt("borderRadius"))
                : this.defaultBorderRadius;
        int backgroundColor = option.hasKey("backgroundColor")
                ? Color.parseColor(option.getString("backgroundColor"))
                : this.defaultBackgroundColor;

        // Without drawBorderColor, the commit border falls back to defaultCursorColor, which is
        // black like the default border.
        this.drawBorderColor = option.hasKey("drawBorderColor")
                ? Color.parseColor(option.getString("drawBorderColor"))
                : this.defaultCursorColor;

        // The size is already in px, so the unit must be PX. The one-argument setTextSize would
        // treat its value as sp.
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        input.setTextColor(textColor);
        input.setBorderColor(borderColor);
        input.setBorderWidth(borderWidth);
        input.setBorderRadius(borderRadius);
        input.setBackgroundColor(backgroundColor);
    }

    @Override
    public boolean hasContent() {
        // Only text length counts, so a shown but empty box has no content.
        return input.getText().length() > 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        int touchX = (int) ev.getX();
        int touchY = (int) ev.getY();

        int inputX = input.getLeft();
        int inputY = input.getTop();

        // Strict comparisons mean a touch exactly on the box edge is not inside. Inside, the
        // parent is asked not to intercept, so it can't take over editing or dragging gestures.
        if (touchX > inputX
                && touchX < inputX + input.getWidth()
                && touchY > inputY
                && touchY < inputY + input.getHeight()) {
            // 如果这次做的是对输入框的操作，则请求阻止父view去拦截这次事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Every event feeds the drag helper, yet the return value is the inherited decision rather
        // than the helper's.
        dragHelper.processTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs after the inherited layout so this placement wins: the box sits at its offset with
        // its measured size.
        int l = left + scrollX;
        int t = top + scrollY;
        int r = l + input.getMeasuredWidth();
        int b = t + input.getMeasuredHeight();

        input.layout(l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childState = 0;

        final EditText inputChild = input;
        if (inputChild.getVisibility() != GONE) {
            // The box is measured against this view's full specs, so its wrap_content size can
            // reach the whole available area.
            measureChildWithMargins(inputChild, widthMeasureSpec, 0, heightMeasureSpec, 0);
            childState = FrameLayout.combineMeasuredStates(childState, inputChild.getMeasuredState());
        }

        int maxHeight = 0;
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        // This view's own size ignores the box and comes from the minimum sizes and the foreground
        // drawable, resolved against the specs. An exact spec therefore gives exactly that size,
        // while the child's too-small state is still passed up.
        int maxWidth = Math.max(0, getSuggestedMinimumWidth());

        Drawable drawable = getForeground();
        if (drawable != null) {
            maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
            maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
        }
        setMeasuredDimension(FrameLayout.resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                FrameLayout.resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the gesture detector, which reports them consumed because onDown
        // returns true.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * EditText with a React background drawable for border and radius and no selection toolbar.
     * Its cursor scrolling is bounded by viewportTop, a y coordinate in this view's space below
     * which the box counts as hidden.
     */
    private class StyledEditText extends EditText {

        private int viewportTop = 0;

        private ReactViewBackgroundDrawable background;

        public StyledEditText(Context context) {
            super(context);
            setIncludeFontPadding(false);

            background = new ReactViewBackgroundDrawable(context);
            setBackground(background);

            // Long press is off and the action mode callback refuses creation, so no selection
            // toolbar appears.
            setLongClickable(false);
            setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }

        public void setBorderColor(int color) {
            // Splits ARGB into RGB and alpha for the drawable, with >>> keeping the alpha
            // unsigned: 0x80FF0000 gives RGB 0xFF0000 and alpha 128, where >> would give -128.
            background.setBorderColor(8, color & 0x00FFFFFF, color >>> 24);
        }

        public void setBorderRadius(float borderRadius) {
            background.setRadius(borderRadius);
        }

        public void setBorderWidth(float borderWidth) {
            background.setBorderWidth(8, borderWidth);
        }

        @Override
        public void setBackgroundColor(int color) {
            // Recolours the drawable instead of replacing the background, so border width, colour
            // and radius survive.
            background.setColor(color);
        }

        public void setViewportTop(int top) {
            if (viewportTop != top) {
                viewportTop = top;
                requestLayout();
            }
        }

        /**
         * Top of the cursor's line, measured from the box top. It is 0 for the first line or
         * before a layout exists, the box height minus top padding for the last line, and
         * otherwise the layout's line top.
         */
        private int getLineTopAt(int position) {
            Layout l = getLayout();
            if (l == null) {
                return 0;
            }
            int line = l.getLineForOffset(position);
            if (line == 0) {
                return 0;
            } else if (line == l.getLineCount() - 1) {
                return getHeight() - getPaddingTop();
            } else {
                return l.getLineTop(line);
            }
        }

        /**
         * Bottom of the cursor's line: the whole box height for the last line or before a layout
         * exists, otherwise the layout's line bottom.
         */
        private int getLineBottomAt(int position) {
            Layout l = getLayout();
            if (l == null) {
                return getHeight();
            }
            int line = l.getLineForOffset(position);
            if (line == l.getLineCount() -1) {
                return getHeight();
            } else {
                return l.getLineBottom(line);
            }
        }

        @Override
        public boolean bringPointIntoView(int offset) {
            // Scrolls only while the cursor line's top lies above viewportTop. With viewportTop
            // 800, box top 600 and line top 150, 50px remain, so the normal scroll runs; at 0 or
            // less, it reports success without scrolling.
            int selLineTop = getLineTopAt(offset);
            //如果超过了view的边界
            if (viewportTop - getTop() - selLineTop > 0) {
                //保留当前行向上扩展的方法
                return super.bringPointIntoView(offset);
            } else {
                //保留当前行向上扩展也无法显示了
                //则不向上扩展行了
                return true;
            }
        }

        @Override
        public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
            // The space between the cursor line's bottom and viewportTop decides how much to
            // reveal below the line. With 300px free and a 150px cap, 150 is added to the
            // rectangle's bottom. A negative value replaces the rectangle with the span from the
            // box top down to the bound.
            int selLineBottom = getLineBottomAt(getSelectionStart());
            int visiableHeight = viewportTop - getTop() - selLineBottom;

            if (visiableHeight > maxExtraHeight) {
                rectangle.bottom += maxExtraHeight;
            } else if (visiableHeight >= 0) {
                rectangle.bottom += visiableHeight;
            } else {
                rectangle.top = 0;
                rectangle.bottom = viewportTop - getTop();
            }
            return super.requestRectangleOnScreen(rectangle, immediate);
        }

        @Override
        public boolean getGlobalVisibleRect(Rect r, Point global_offset) {
            // Widens the reported visible rectangle downward by the same capped space; when the
            // line is past the bound, the rectangle is left as reported.
            boolean result = super.getGlobalVisibleRect(r, global_offset);
            int selLineBottom = getLineBottomAt(getSelectionStart());
            int visiableHeight = viewportTop - getTop() - selLineBottom;

            if (visiableHeight > maxExtraHeight) {
                r.bottom += maxExtraHeight;
            } else if (visiableHeight >= 0) {
                r.bottom += visiableHeight;
            }
            return result;
        }
    }
}
