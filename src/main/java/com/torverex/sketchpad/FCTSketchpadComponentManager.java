/*
 * React Native view manager that creates a SketchView for each JS component, applies its props and
 * routes JS commands to it. getCommandsMap gives JS the string names for the integer ids that
 * receiveCommand switches on. Background commands expect a map in args[0] holding a color or uri
 * string. Draw-mode commands pass args[0] through as drawing options, together with a layer type
 * string that LayerFactory matches. Three bubbling events are exported so the view's receiveEvent
 * calls reach JS handlers.
 */
package com.torverex.sketchpad;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

public class FCTSketchpadComponentManager extends ViewGroupManager<AbstractSketchView> {

  /**
   * Also returned by getName, so it is the native component name JS must use.
   */
  private static final String TAG = "FCTSketchpadView";
  /**
   * Ids are grouped as 0–1 for backgrounds, 16–19 for stack actions and 32–35 for draw modes. They
   * only need to be distinct and to match getCommandsMap.
   */
  private static final int COMMAND_SET_COLOR_BACKGROUND = 0;
  private static final int COMMAND_SET_IMAGE_BACKGROUND = 1;
  private static final int COMMAND_UNDO                 = 16;
  private static final int COMMAND_REDO                 = 17;
  private static final int COMMAND_CLEAR                = 18;
  private static final int COMMAND_COMPLETE             = 19;
  private static final int COMMAND_SET_DRAW_MODE_PATH = 32;
  private static final int COMMAND_SET_DRAW_MODE_TEXT = 33;
  private static final int COMMAND_SET_DRAW_MODE_ICON = 34;
  private static final int COMMAND_SET_DRAW_MODE_IMAGE = 35;

  @Override
  public Map<String, Integer> getCommandsMap() {
    Map<String, Integer> commands = new HashMap<>();
    commands.put("setColorBackground", COMMAND_SET_COLOR_BACKGROUND);
    commands.put("setImageBackground", COMMAND_SET_IMAGE_BACKGROUND);
    commands.put("undo", COMMAND_UNDO);
    commands.put("redo", COMMAND_REDO);
    commands.put("clear", COMMAND_CLEAR);
    commands.put("complete", COMMAND_COMPLETE);
    commands.put("setDrawModePath", COMMAND_SET_DRAW_MODE_PATH);
    commands.put("setDrawModeText", COMMAND_SET_DRAW_MODE_TEXT);
    commands.put("setDrawModeIcon", COMMAND_SET_DRAW_MODE_ICON);
    commands.put("setDrawModeImage", COMMAND_SET_DRAW_MODE_IMAGE);
    return commands;
  }

  @Override
  public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
    return MapBuilder.<String, Object>builder()
        .put(
            "onSketchStackChanged",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onSketchStackChanged")))
        .put(
            "onSketchComplete",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onSketchComplete")))
        .put(
            "onSketchMessage",
            MapBuilder.of(
                "phasedRegistrationNames",
                MapBuilder.of("bubbled", "onSketchMessage")))
        .build();
  }

  /**
   * Must be applied before any command that reaches sketchPad or imageView, because setEditable is
   * what creates one of them: true builds a SketchPadView, false an ImageView.
   */
  @ReactProp(name = "shouldInitContainerWithAnnotateTool")
  public void setShouldShowAnnotateTool(SketchView sketchView, Boolean showTool) {
    sketchView.setEditable(showTool);
  }

  //设置草图的配置信息
  @ReactProp(name = "sketchConfig")
  public void setSketchConfig(SketchView sketchView, ReadableMap sketchConfig) {
    // The parsed config is kept on the view and used only for the snapshot taken on complete.
    sketchView.setSketchConfig(SketchConfig.fromMap(sketchConfig));
  }

  @Override
  public String getName() {
    return TAG;
  }

  @Override
  protected AbstractSketchView createViewInstance(ThemedReactContext reactContext) {
    return new SketchView(reactContext);
  }

  @Override
  public void receiveCommand(AbstractSketchView view, int commandId, ReadableArray args) {
    // Calls the base implementation first, then dispatches by id; an unknown id reaches default
    // and does nothing.
    super.receiveCommand(view, commandId, args);
    switch (commandId) {
      case COMMAND_SET_COLOR_BACKGROUND:
        if (args != null) {
          // args[0] must be a map, e.g. {color: "#ffffff"}; a null args skips the command
          // silently.
          view.setColorBackground(args.getMap(0).getString("color"));
        }
        break;
      case COMMAND_SET_IMAGE_BACKGROUND:
        if (args != null) {
          view.setImageBackground(args.getMap(0).getString("uri"));
        }
        break;
      case COMMAND_UNDO:
        // undo, redo, clear and complete ignore args.
        view.undo();
        break;
      case COMMAND_REDO:
        view.redo();
        break;
      case COMMAND_CLEAR:
        view.clear();
        break;
      case COMMAND_COMPLETE:
        view.complete();
        break;
      case COMMAND_SET_DRAW_MODE_PATH:
        if (args != null) {
          ReadableMap drawOption = args.getMap(0);
          // The type string must match a case in LayerFactory.createLayer; an unmatched string
          // yields a blank tool.
          view.setDrawMode("PATH_LAYER", drawOption);
        }
        break;
      case COMMAND_SET_DRAW_MODE_TEXT:
        if (args != null) {
          ReadableMap drawOption = args.getMap(0);
          view.setDrawMode("TEXT_LAYER", drawOption);
        }
        break;
      case COMMAND_SET_DRAW_MODE_ICON:
      if (args != null) {
        ReadableMap drawOption = args.getMap(0);
        view.setDrawMode("ICON_LAYER", drawOption);
      }
        break;
      case COMMAND_SET_DRAW_MODE_IMAGE:
      if (args != null) {
        ReadableMap drawOption = args.getMap(0);
        view.setDrawMode("IMAGE_LAYER", drawOption);
      }
        break;
      default:
        break;
    }
  }

}
