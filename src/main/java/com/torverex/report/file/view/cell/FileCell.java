/*
 * Square grid cell that draws an image with rounded corners, an optional delete badge at the top
 * right and an optional '+N' overlay. The owner sets size, type, position, listener and mask
 * values through setters, then calls updateState, which decides which overlays show. Taps on the
 * image or the badge become a CellClickEvent carrying the stored position and an action string
 * chosen from the current state, so a listener must be set before the first tap.
 */
package com.torverex.report.file.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.ColorParser;
import com.torverex.report.ReportDrawables;
import com.torverex.report.file.view.FileSelectorLayout;

public class FileCell extends FrameLayout {

  // 单元格内边距
  public static final int CELL_PADDING = (int) PixelUtil.toPixelFromDIP(6);

  /**
   * Padding on both sides; the sizes below add it so the image area itself stays 70 or 12 dp.
   */
  public static final int CELL_INSET = CELL_PADDING * 2;

  // 图片最大布局尺寸
  public static final int MAX_CELL_SIZE = (int) PixelUtil.toPixelFromDIP(70) + CELL_INSET;

  // 图片最小布局尺寸
  public static final int MIN_CELL_SIZE = (int) PixelUtil.toPixelFromDIP(12) + CELL_INSET;

  public static final int BADGE_SIZE = (int) PixelUtil.toPixelFromDIP(20);

  public static final int CORNER_RADIUS  = (int) PixelUtil.toPixelFromDIP(4);

  /**
   * A quarter of the badge size, used as a negative margin to push the badge outward toward the
   * corner.
   */
  public static final int BADGE_OFFSET = BADGE_SIZE / 4;


  /**
   * Pixel size used for the Fresco resize options; it must be set through setSize before
   * setImageSource.
   */
  private int cellSize;

  /**
   * True when the overlay hides more than six images; an image tap then reports expandFolder
   * instead of openPhoto.
   */
  private boolean expanded = false;

  // 0-按钮单元格 1-带删除按钮的图片单元格 2-普通图片单元格
  private int itemType;

  // 是否启用深色模式
  private boolean dark = true;

  /**
   * Number shown as '+N' in the overlay.
   */
  private int restCount;

  private int position;

  // 是否显示剩余数量罩层
  private boolean showMask;

  private FileSelectorLayout.FileCellClickListener clickListener;

  //***************************** 子组件 ******************************

  private SimpleDraweeView imageView;

  private TextView countView;

  private ImageView maskView;

  //***************************** 构造方法 ******************************

  public FileCell(Context context ) {
    super(context);
    initLayout(context);
  }

  //***************************** 布局初始化 ******************************

  private void initLayout(Context context) {
    this.setLayoutParams(getBaseLayoutParams());
    // Children may draw into the padding, which the badge reaches through its negative margins.
    this.setClipToPadding(false);
    this.setPadding(CELL_PADDING, CELL_PADDING, CELL_PADDING, CELL_PADDING);
    initImage(context);
    initMask(context);
    initCount(context);
    // The add order sets the drawing order: the count overlay paints above the badge, which paints
    // above the image.
    this.addView(imageView);
    this.addView(maskView);
    this.addView(countView);
  }

  private FrameLayout.LayoutParams getBaseLayoutParams() {
    return new FrameLayout.LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT
    );
  }

  private FrameLayout.LayoutParams getContentLayoutParams() {
    FrameLayout.LayoutParams contentParams = getBaseLayoutParams();
    contentParams.gravity = Gravity.CENTER;
    return contentParams;
  }

  private void initImage(Context context) {
    imageView = new SimpleDraweeView(context);
    FrameLayout.LayoutParams params = getContentLayoutParams();
    imageView.setLayoutParams(params);
    imageView.getHierarchy().setRoundingParams(com.facebook.drawee.generic.RoundingParams.fromCornersRadius(CORNER_RADIUS));
    imageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Example: an overlay with restCount 7 gives expandFolder. An overlay with 4, or no
        // overlay, gives openPhoto for types 1 and 2 and icon for the button type 0.
        String action = showMask && expanded ? "expandFolder"
        : itemType != 0 ? "openPhoto" : "icon";
        CellClickEvent event = new CellClickEvent(position, action);
        clickListener.onCellClick(event);
      }
    });
  }

  private void initMask(Context context) {
    maskView = new ImageView(context);
    FrameLayout.LayoutParams params = getBaseLayoutParams();
    // 向右上角偏移
    params.setMargins(0, -BADGE_OFFSET, -BADGE_OFFSET, 0);
    // 覆盖原layout
    params.width = params.height = BADGE_SIZE;
    params.gravity = Gravity.RIGHT;
    maskView.setLayoutParams(params);
    maskView.setImageResource(ReportDrawables.deleteIcon);
    // 设置圆角
    maskView.setClipToOutline(true);
    maskView.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        outline.setRoundRect(
          0,
          0,
          view.getWidth(),
          view.getHeight(),
          CORNER_RADIUS
        );
      }
    });
    // 点击后触发删除
    maskView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The badge always reports deleteImage, whatever the item type.
        CellClickEvent event = new CellClickEvent(position, "deleteImage");
        clickListener.onCellClick(event);
      }
    });
  }

  private void initCount(Context context) {
    countView = new TextView(context);
    FrameLayout.LayoutParams params = getContentLayoutParams();
    countView.setLayoutParams(params);

    // 文字本身样式设置
    countView.setAlpha(0.6f);
    countView.setTextColor(Color.WHITE);
    countView.setGravity(Gravity.CENTER);

    // 圆角设置
    countView.setClipToOutline(true);
    countView.setOutlineProvider(new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        outline.setRoundRect(
          0,
          0,
          view.getWidth(),
          view.getHeight(),
          CORNER_RADIUS
        );
      }
    });
    countView.setTextColor(ColorParser.parse("rgb(255, 255, 255)"));
    countView.setBackgroundColor(ColorParser.parse("rgba(0, 0, 0, 0.60)"));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // On API 26 and later the text scales between 1 and 16 dip in 1 dip steps to fit the cell;
      // older versions keep the default size.
      countView.setAutoSizeTextTypeUniformWithConfiguration(1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
    }
    // 默认隐藏
    countView.setVisibility(View.GONE);
  }

  public void updateState() {
    // 仅带删除按钮且无罩层的单元格显示删除按钮
    if (itemType == 1 && !showMask) {
      // Only the badge background depends on dark: 70% black in dark mode, 40% otherwise.
      int backColor = dark ? ColorParser.parse("rgba(0, 0, 0, 0.70)") : ColorParser.parse("rgba(0, 0, 0, 0.40)");
      maskView.setBackgroundColor(backColor);
    } else {
      // This method never shows the badge again once it is hidden, so a cell that later gets the
      // overlay keeps it hidden.
      maskView.setVisibility(View.GONE);
    }
    if (showMask) {
      countView.setVisibility(View.VISIBLE);
      countView.setText("+" + restCount);
      // Example: restCount 7 sets expanded, while 6 or fewer leaves it false. Without the overlay,
      // expanded keeps its last value.
      expanded = restCount > 6;
    }
  }

  // setter
  public void setDark(boolean dark) {
    this.dark = dark;
  }

  public void setFileCellClickListener(FileSelectorLayout.FileCellClickListener listener) {
    this.clickListener = listener;
  }

  public void setImageSource(String uri) {
    // Fresco decodes at cellSize by cellSize, so setSize must run before this; the string goes
    // through Uri.parse.
    com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
      .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(cellSize, cellSize))
      .build();
    com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
      .setImageRequest(request)
      .build();
    imageView.setController(controller);
  }

  public void setItemType(int itemType) {
    this.itemType = itemType;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * Sets restCount, the number in the overlay text; updateState must run afterwards to show it.
   */
  public void setRestMount(int restCount) {
    this.restCount = restCount;
  }

  public void setShowMask(boolean showMask) {
    this.showMask = showMask;
  }

  public void setSize(int size) {
    this.cellSize = size;
  }
}
