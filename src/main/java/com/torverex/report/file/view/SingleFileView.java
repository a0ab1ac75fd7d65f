/*
 * Single-row picker in which an image, a count label and a tinted icon share one horizontal
 * container. initViews creates them from the base constructor. Callers set the theme color and
 * validity, then layoutChildren applies the text style, image scaling and icon tint from those
 * values. The count and image setters update the views directly.
 */
package com.torverex.report.file.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.IFLogger;
import com.torverex.base.util.ColorParser;
import com.torverex.report.ReportColors;
import com.torverex.report.ReportDrawables;
import com.torverex.report.ReportStrings;

import com.facebook.drawee.drawable.ScalingUtils;

public class SingleFileView extends FileSelectorLayout {
  private SimpleDraweeView imageView;
  private TextView countView;
  private ImageView maskView;
  private boolean valid;
  private int themeColor;

  public SingleFileView(Context context) {
    super(context);
  }

  @Override
  public void layoutChildren(int availableWidth, int availableHeight) {
    // The available width and height are not used. This only restyles the existing children, so it
    // can run again after setValid or setThemeColor to refresh the tint.
    countView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    countView.setSingleLine(true);
    countView.setEllipsize(TextUtils.TruncateAt.END);
    countView.setTextColor(getResources().getColor(ReportColors.textColor));
    imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    maskView.setImageResource(ReportDrawables.errorIcon);
    // A valid view uses themeColor, otherwise a fixed color parsed from the hex string. Without a
    // setThemeColor call, themeColor is 0.
    int color = valid ? themeColor : ColorParser.parse("#FC4948");
    // mutate gives this view its own drawable state so the tint does not spread to other users of
    // the same resource. setImageResource must come first, or getDrawable would return null.
    maskView.getDrawable().mutate().setTint(color);

  }

  @Override
  protected void initViews() {
    setOrientation(HORIZONTAL);
    setContainerLayout(new LinearLayout(getContext()));
    getContainerLayout().setOrientation(HORIZONTAL);
    getContainerLayout().setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(getContainerLayout());
    imageView = new SimpleDraweeView(getContext());
    countView = new TextView(getContext());
    maskView = new ImageView(getContext());
    // Width 0 with weight 1 on both the image and the label splits the width left after the
    // wrap-content icon equally between them.
    getContainerLayout().addView(imageView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    getContainerLayout().addView(countView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
    maskView.setPadding(0, 0, (int) PixelUtil.toPixelFromDIP(5), 0);
    getContainerLayout().addView(maskView, params);
  }

  @Override
  public LinearLayout getContainerLayout() {
    return (LinearLayout) super.getContainerLayout();
  }

  public Paint getPaint() {
    return countView == null ? null : countView.getPaint();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Alpha 0.4 marks the disabled state visually.
    setAlpha(enabled ? 1f : 0.4f);
  }

  public void setImageDrawable(Drawable image) {
    if (image != null) {
      imageView.setImageDrawable(image);
    } else {
      imageView.setImageDrawable(null);
    }
  }

  public void setImageURI(String imageUri) {
    try {
      imageView.setImageURI(imageUri);
    } catch (Exception e) {
      IFLogger.error("error in show image " + imageUri);
    }
  }

  public void setImageVisible(boolean visible) {
    imageView.setVisibility(visible ? VISIBLE : GONE);
  }

  public void setSelectedBitmap(Bitmap bitmap) {
    // A bitmap with zero width or height is treated like null and clears the image.
    if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
      imageView.setImageBitmap(null);
    } else {
      imageView.setImageBitmap(bitmap);
    }
  }

  @Override
  public void setSelectedCount(int count) {
    // Counts of 0 or 1 clear the label; for example, 3 fills the selectedNonZero format with 3.
    if (count > 1) {
      String text = String.format(getResources().getString(ReportStrings.selectedNonZero), count);
      countView.setText(text);
    } else {
      countView.setText("");
    }
  }

  public void setTextGravity(int textAlign) {
    countView.setGravity(textAlign);
  }

  public void setTextVisible(boolean visible) {
    countView.setVisibility(visible ? VISIBLE : GONE);
  }

  public void setThemeColor(int color) {
    this.themeColor = color;
  }

  @Override
  public void setValid(boolean valid) {
    // Stored only; the icon tint follows it on the next layoutChildren.
    this.valid = valid;
  }
}
