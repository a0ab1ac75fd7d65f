/*
 * Streams one report cell out of a fastjson JSONReader into a CellData, reading keys one at a time
 * through the TokenReader helpers instead of building a whole JSON tree. parseCell is the entry
 * point: it opens the object, hands each top-level key to a parse method that consumes exactly
 * that key's value, skips unknown keys, then closes the object and lets CellViewFactory pick the
 * cell type. Background, font and icon settings are read as small JSONObjects into reused buffers,
 * while the rest are read token by token. The private methods all write into the shared cell
 * field, so they only work while parseCell is running.
 */
package com.torverex.report.module.utils;

import java.util.ArrayList;
import java.util.List;

import com.facebook.react.uimanager.PixelUtil;
import com.torverex.base.util.ColorParser;
import com.torverex.report.border.model.BackgroundSpec;
import com.torverex.report.border.model.BorderSpec;
import com.torverex.report.border.model.CellBackground;
import com.torverex.report.border.model.CellBorders;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.CornerStyle;
import com.torverex.report.cell.factory.CellBuilder;

public class CellParser extends TokenReader {
    /**
     * The cell being filled. It is replaced at the start of each parseCell, so a CellData that has
     * already been returned is not written to again.
     */
    private CellData cell;
    /**
     * The same reader handed to TokenReader. It is kept here for the readObject calls that
     * TokenReader does not expose.
     */
    private com.alibaba.fastjson.JSONReader jsonReader;
    /**
     * Scratch list reused by parseBorderSides. Its contents are copied into a new array before
     * returning, so the returned arrays never share it.
     */
    private List<BorderSpec> borderList;

    /**
     * Reusable maps passed to readObject. Each one is cleared before a read so keys left over from
     * the previous cell cannot carry into the next.
     */
    private com.alibaba.fastjson.JSONObject backgroundBuffer;
    private com.alibaba.fastjson.JSONObject fontBuffer;
    private com.alibaba.fastjson.JSONObject iconBuffer;

    public CellParser(com.alibaba.fastjson.JSONReader reader) {
        backgroundBuffer = new com.alibaba.fastjson.JSONObject();
        fontBuffer = new com.alibaba.fastjson.JSONObject();
        iconBuffer = new com.alibaba.fastjson.JSONObject();
        borderList = new ArrayList<>();
        setReader(reader);
        this.jsonReader = reader;
    }

    /**
     * The theme colour arrives as a string and is stored as the parsed int colour.
     */
    private void applyThemeColor() {
        String color = nextString();
        cell.setThemeColor(ColorParser.parse(color));
    }

    private void parseBackground() {
        // Without this clear, keys from an earlier cell's background would still be in the buffer
        // and would be parsed again.
        backgroundBuffer.clear();
        com.alibaba.fastjson.JSONObject buffer = (com.alibaba.fastjson.JSONObject) jsonReader.readObject(backgroundBuffer);
        // An empty background object leaves both the drawable and the CellBackground unset.
        if (!buffer.isEmpty()) {
            BackgroundSpec bgSpec = ReportCellParser.INSTANCE.parseBackground(buffer);
            cell.setBackgroundDrawable(BackgroundDrawables.createDrawable(bgSpec));
            cell.setCellBackground(new CellBackground(bgSpec.getSrc(), bgSpec.getLayout()));
        }
    }

    /**
     * Installs a fresh CellBorders before reading, so only the sides present in this object are
     * set and any earlier borders on the cell are dropped.
     */
    private void parseBorder() {
        startObject();
        CellBorders borders = new CellBorders();
        cell.setBorders(borders);
        while (hasNext()) {
            switch (nextString()) {
                case "left":
                    borders.setLeft(parseBorderSides());
                    break;
                case "top":
                    borders.setTop(parseBorderSides());
                    break;
                case "right":
                    borders.setRight(parseBorderSides());
                    break;
                case "bottom":
                    borders.setBottom(parseBorderSides());
                    break;
                case "borderRadius":
                    borders.setBorderRadius(parseBorderRadius());
                    break;
                default:
                    // Unknown keys have their value consumed so the reader stays positioned on the
                    // next key.
                    skipValue();
            }
        }
        endObject();
    }

    /**
     * Reads one side object. Keys can come in any order, and missing ones keep the BorderSpec
     * defaults.
     */
    private BorderSpec parseBorderSide() {
        BorderSpec spec = new BorderSpec();
        startObject();
        while (hasNext()) {
            switch (nextString()) {
                case "width":
                    spec.setWidth((int) PixelUtil.toPixelFromDIP(nextInt()));//尺寸单位转换
                    break;
                case "color":
                    spec.setColor(ColorParser.parse(nextString()));//颜色
                    break;
                case "type":
                    spec.setType(nextString());
                    break;
                case "span":
                    spec.setSpan(nextInt());
                    break;
                default:
                    skipValue();
            }
        }
        endObject();
        return spec;
    }

    private BorderSpec[] parseBorderSides() {
        startArray();
        // Cleared per side because the same list serves all four sides. parseBorderSide does not
        // touch it, so the nested call cannot disturb it.
        borderList.clear();
        while (hasNext()) {
            BorderSpec spec = parseBorderSide();
            borderList.add(spec);
        }
        endArray();

        BorderSpec[] specs = new BorderSpec[borderList.size()];
        // The target array has exactly the list's size, so toArray fills and returns that same
        // array.
        return borderList.toArray(specs);
    }

    /**
     * Follows the same key rules as BorderStyleParser's corner parsing. The radius is converted to
     * pixels and truncated, and the colour is parsed from a string.
     */
    private CornerStyle parseBorderRadius() {
        startObject();
        CornerStyle cornerStyle = new CornerStyle();
        while (hasNext()) {
            switch (nextString()) {
                case "topLeft":
                    cornerStyle.setTopLeft(nextBoolean());
                    break;
                case "topRight":
                    cornerStyle.setTopRight(nextBoolean());
                    break;
                case "bottomLeft":
                    cornerStyle.setBottomLeft(nextBoolean());
                    break;
                case "bottomRight":
                    cornerStyle.setBottomRight(nextBoolean());
                    break;
                case "radius":
                    cornerStyle.setRadius((int) PixelUtil.toPixelFromDIP(nextInt()));//尺寸单位转换
                    break;
                case "outerBackground":
                    cornerStyle.setOuterBackground(ColorParser.parse(nextString()));//颜色
                    break;
                default:
                    skipValue();
            }
        }
        endObject();
        return cornerStyle;
    }

    /**
     * type and value are collected first because the keys can arrive in any order. The content
     * model is built only after the whole object has been read.
     */
    private void parseContent() {
        startObject();
        String type = null;
        Object value = null;
        while (hasNext()) {
            switch (nextString()) {
                case "type":
                    type = nextString();
                    break;
                case "value":
                    // Reads the value as a generic object, such as a map, list or scalar, and
                    // leaves its interpretation to CellBuilder for the given type.
                    value = jsonReader.readObject();
                    break;
                case "isnumber":
                    cell.setIsNumber(nextBoolean());
                    break;
                case "isEnhance":
                    cell.setEnhance(nextBoolean());
                    break;
                default:
                    skipValue();
            }
        }
        // If type or value was absent, null is passed on for it.
        cell.setContentType(type);
        cell.setContentModel(CellBuilder.createCell(type, value));
        endObject();
    }

    private void parseFont() {
        fontBuffer.clear();
        com.alibaba.fastjson.JSONObject font = (com.alibaba.fastjson.JSONObject) jsonReader.readObject(fontBuffer);
        // The font object is read whole and turned into a text style in one call.
        cell.setFont(TextStyleFactory.fromParser(font));
    }

    private void parseIconConfig() {
        iconBuffer.clear();
        com.alibaba.fastjson.JSONObject iconConfig = (com.alibaba.fastjson.JSONObject) jsonReader.readObject(iconBuffer);

        // getBoolean returns null for a missing key, so visibility is changed only when the key is
        // present.
        Boolean visible = iconConfig.getBoolean("visible");
        if (visible != null) {
            cell.setIconVisible(visible);
        }

        // Unlike visibility, the colour is set on every call with whatever ColorParser returns for
        // the string.
        int color = ColorParser.parse(iconConfig.getString("color"));
        cell.setIconColor(color);
    }

    /**
     * Only the sides present are set. Each is passed through PixelUtil.toPixelFromDIP and cast to int.
     */
    private void parsePadding() {
        startObject();
        while (hasNext()) {
            switch (nextString()) {
                case "left":
                    cell.setPaddingLeft((int) PixelUtil.toPixelFromDIP(nextInt()));//尺寸单位转换
                    break;
                case "top":
                    cell.setPaddingTop((int) PixelUtil.toPixelFromDIP(nextInt()));//尺寸单位转换
                    break;
                case "right":
                    cell.setPaddingRight((int) PixelUtil.toPixelFromDIP(nextInt()));//尺寸单位转换
                    break;
                case "bottom":
                    cell.setPaddingBottom((int) PixelUtil.toPixelFromDIP(nextInt()));//尺寸单位转换
                    break;
                default:
                    skipValue();
            }
        }
        endObject();
    }

    /**
     * Reads grid placement. Keys that are missing leave the CellData defaults, and the spans read
     * here later decide whether the cell is a placeholder.
     */
    private void parsePosition() {
        startObject();
        while (hasNext()) {
            switch (nextString()) {
                case "row":
                    cell.setRow(nextInt());
                    break;
                case "col":
                    cell.setCol(nextInt());
                    break;
                case "rowSpan":
                    cell.setRowSpan(nextInt());
                    break;
                case "colSpan":
                    cell.setColSpan(nextInt());
                    break;
                default:
                    skipValue();
            }
        }
        endObject();
    }

    private void parsePreviewContent() {
        cell.setPreviewContent(nextBoolean());
    }

    private void parseServerUrl() {
        cell.setServerUrl(nextString());
    }

    /**
     * Only iconName and iconColor are taken from the sort header, and the colour string is parsed
     * to an int.
     */
    private void parseSortHeader() {
        startObject();
        while (hasNext()) {
            switch (nextString()) {
                case "iconName":
                    cell.setSortIconName(nextString());
                    break;
                case "iconColor":
                    cell.setSortIconColor(ColorParser.parse(nextString()));
                    break;
                default:
                    skipValue();
            }
        }
        endObject();
    }

    /**
     * rotation, textDirection and textStyle are stored as raw ints, while lineSpace passes through
     * PixelUtil.toPixelFromDIP.
     */
    private void parseStyle() {
        // Nested keys are handed to helpers that each consume their entire value. That keeps the
        // loop aligned on the next style key.
        startObject();
        while (hasNext()) {
            switch (nextString()) {
                case "background":
                    parseBackground();
                    break;
                case "border":
                    parseBorder();
                    break;
                case "font":
                    parseFont();
                    break;
                case "horizontalAlign":
                    cell.setHorizontalAlign(nextString());
                    break;
                case "iconConfig":
                    parseIconConfig();
                    break;
                case "isVerticalText":
                    cell.setVerticalText(nextBoolean());
                    break;
                case "lineSpace":
                    cell.setLineSpace((int) PixelUtil.toPixelFromDIP(nextInt()));//尺寸单位转换
                    break;
                case "padding":
                    parsePadding();
                    break;
                case "rotation":
                    cell.setRotation(nextInt());
                    break;
                case "textDirection":
                    cell.setTextDirection(nextInt());
                    break;
                case "textStyle":
                    cell.setStyleMode(nextInt());
                    break;
                case "verticalAlign":
                    cell.setVerticalAlign(nextString());
                    break;
                case "themeColor":
                    applyThemeColor();
                    break;
                default:
                    skipValue();
            }
        }
        endObject();
    }

    /**
     * Expects the reader to be positioned at the start of a cell object. The object is consumed
     * through its closing brace.
     */
    public CellData parseCell() {
        startObject();
        // A new CellData per call, so fields from a previous cell cannot leak into this one.
        cell = new CellData();
        while (hasNext()) {
            switch (nextString()) {
                case "sortHeader":
                    parseSortHeader();
                    break;
                case "content":
                    parseContent();
                    break;
                case "serverUrl":
                    parseServerUrl();
                    break;
                case "style":
                    parseStyle();
                    break;
                case "previewContent": //使用内容预览
                    parsePreviewContent();
                    break;
                case "position":
                    parsePosition();
                    break;
                default:
                    skipValue();
            }
        }
        endObject();
        // Type resolution reads the content type, content model, enhance flag and spans set above,
        // so it must run after the whole object has been read.
        CellViewFactory.resolveCellType(cell);
        return cell;
    }
}
