/*
 * Collects the border strokes of one table cell and draws them. The four edge lists hold
 * `BorderLine` segments, and `edgeJoins` holds `CornerBorder` pieces. The public add methods run
 * once, with the cell's current on-screen edges. An edge with one spec becomes a single
 * full-length line. An edge with several specs is cut into segments whose lengths come from the
 * grid's column widths or row heights. `drawAllPlain` draws everything at the coordinates it was
 * built with. `drawGroup` instead moves each piece to edges supplied later, so a stored group can
 * follow the cell as it moves.
 */
package com.torverex.report.border;

import android.graphics.Canvas;

import com.torverex.report.border.model.BorderSpec;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.CornerStyle;
import com.torverex.report.border.model.ReportGrid;

import java.util.ArrayList;
import java.util.List;

public class BorderGroup {
    /**
     * One list per cell edge; each holds either a single full-length line or the consecutive
     * segments built from a multi-spec edge.
     */
    private ArrayList<BorderLine> leftLines = new ArrayList<BorderLine>();
    private ArrayList<BorderLine> topLines = new ArrayList<>();
    private ArrayList<BorderLine> rightLines = new ArrayList<>();
    private ArrayList<BorderLine> bottomLines = new ArrayList<>();
    /**
     * Filled only by the single-spec branches of `addTopBorders` and `addBottomBorders`, and only
     * for corners that the corner style flags.
     */
    private ArrayList<CornerBorder> edgeJoins = new ArrayList<>();

    /**
     * Draws each line at the coordinates fixed when it was built, with no repositioning.
     */
    private void drawPlainList(ArrayList<BorderLine> list, Canvas canvas, float scale) {
        for (int i = 0, c = list.size(); i < c; i++) {
            list.get(i).drawSimple(canvas, scale);
        }
    }

    /**
     * Repositions each line so its origin lands at (`offX`, `offY`) plus the segment offset stored
     * in the line.
     */
    private void drawOffsetList(ArrayList<BorderLine> list, Canvas canvas, float offX, float offY, float scale) {
        if (list.size() <= 0) {
            return;
        }
        for (int i = 0, c = list.size(); i < c; i++) {
            list.get(i).drawAt(canvas, offX, offY, scale);
        }
    }

    private void drawEdgeList(ArrayList<CornerBorder> list, Canvas canvas, float scale) {
        for (int i = 0, c = list.size(); i < c; i++) {
            list.get(i).drawBorder(canvas, scale);
        }
    }

    /**
     * Passes all four current cell edges to each corner piece, since each piece picks the edge it
     * belongs to itself.
     */
    private void drawOffsetEdgeList(ArrayList<CornerBorder> list, Canvas canvas, float top, float left, float right, float bottom, float scale) {
        if (list.size() <= 0) {
            return;
        }
        for (int i = 0, c = list.size(); i < c; i++) {
            list.get(i).drawAt(canvas, top, left, right, bottom, scale);
        }
    }

    /**
     * Splits one horizontal edge into consecutive segments, one per spec, each as wide as the
     * columns it spans. Example: specs with spans 2 and 1, cell column 3, widths 40, 60 and 50 for
     * columns 3 to 5. The first segment runs from `startX` to `startX`+100 with offset 0. The
     * second runs from `startX`+100 to `startX`+150 with offset 100.
     */
    private void addHorizontalLines(List<BorderLine> group, BorderSpec[] specs, float startX, float startY, CellData cellModel, ReportGrid tableModel, CornerStyle sides, int side) {
        BorderSpec spec;
        double actualWidth;
        int startCol = cellModel.getColumn();
        List<Integer> colWidths =  tableModel.getMetrics().getColumnWidths();
        float offsetX = 0;
        for (int i = 0; i < specs.length; i++) {
            spec = specs[i];
            int repeat = spec.getSpan();
            actualWidth = 0;
            for (int j = 0; j < repeat; j++) {
                // The cell column plus the summed spans must stay inside the width list, or
                // `List.get` throws; a span of 0 adds a zero-length segment.
                actualWidth = actualWidth + colWidths.get(startCol + j);
            }
            // The running offset is stored in the line so that `drawAt` can place the segment
            // relative to a cell origin that moves later.
            group.add(new BorderLine(spec, startX + offsetX, startY, startX + offsetX + (float) actualWidth, startY, offsetX, 0, sides, side));
            startCol += spec.getSpan();
            offsetX = (float) (offsetX + actualWidth);
        }
    }

    /**
     * Vertical counterpart of `addHorizontalLines`: segment lengths are summed from row heights
     * starting at the cell's row, and each segment stores its y offset.
     */
    private void addVerticalLines(List<BorderLine> group, BorderSpec[] specs, float startX, float startY, CellData cellModel, ReportGrid tableModel, CornerStyle sides, int side) {
        BorderSpec spec;
        double actualHeight;
        int startRow = cellModel.getRow();
        List<Integer> rowHeights =  tableModel.getMetrics().getRowHeights();
        float offsetY = 0;
        for (int i = 0; i < specs.length; i++) {
            spec = specs[i];
            int repeat = spec.getSpan();
            actualHeight = 0;
            for (int j = 0; j < repeat; j++) {
                actualHeight = actualHeight + rowHeights.get(startRow + j);
            }
            group.add(new BorderLine(spec, startX, startY + offsetY, startX, startY + offsetY + (float) actualHeight, 0, offsetY, sides, side));
            startRow += spec.getSpan();
            offsetY = (float) (offsetY + actualHeight);
        }
    }

    /**
     * With one spec the line spans the given start to end, and a join is added at each bottom
     * corner the style flags. With several specs the edge is segmented, and no joins are added.
     */
    public void addBottomBorders(BorderSpec[] specs, float startX, float startY, float endX, float endY,
                                 CellData cellModel, ReportGrid tableModel, CornerStyle sides) {
        if (specs.length == 1) {
            bottomLines.add(new BorderLine(specs[0], startX, startY, endX, endY, 0, 0, sides, 3));
            if (sides != null) {
                if (sides.isBottomLeft()) {
                    edgeJoins.add(new CornerBorder(specs[0], startX, startY, endX, endY, 0, 0, sides, 2));
                }
                if (sides.isBottomRight()) {
                    edgeJoins.add(new CornerBorder(specs[0], endX, endY, endX, endY, 0, 0, sides, 3));
                }
            }
        } else {
            addHorizontalLines(bottomLines, specs, startX, startY, cellModel, tableModel, sides, 4);
        }
    }

    /**
     * Left edge: one full line for a single spec, otherwise row-sized segments; the left edge
     * never adds corner joins.
     */
    public void addLeftBorders(BorderSpec[] specs, float startX, float startY, float endX, float endY,
                               CellData cellModel, ReportGrid tableModel, CornerStyle sides) {
        if (specs.length == 1) {
            leftLines.add(new BorderLine(specs[0], startX, startY, endX, endY, 0, 0, sides, 0));
        } else {
            addVerticalLines(leftLines, specs, startX, startY, cellModel, tableModel, sides, 0);
        }
    }

    public void addRightBorders(BorderSpec[] specs, float startX, float startY, float endX, float endY,
                                CellData cellModel, ReportGrid tableModel, CornerStyle sides) {
        if (specs.length == 1) {
            rightLines.add(new BorderLine(specs[0], startX, startY, endX, endY, 0, 0, sides, 1));
        } else {
            addVerticalLines(rightLines, specs, startX, startY, cellModel, tableModel, sides, 1);
        }
    }

    /**
     * Same pattern as `addBottomBorders`, applied to the top corners.
     */
    public void addTopBorders(BorderSpec[] specs, float startX, float startY, float endX, float endY,
                              CellData cellModel, ReportGrid tableModel, CornerStyle sides) {
        if (specs.length == 1) {
            topLines.add(new BorderLine(specs[0], startX, startY, endX, endY, 0, 0, sides, 2));
            if (sides != null) {
                if (sides.isTopLeft()) {
                    edgeJoins.add(new CornerBorder(specs[0], startX, startY, endX, endY, 0, 0, sides, 0));
                }
                if (sides.isTopRight()) {
                    edgeJoins.add(new CornerBorder(specs[0], endX, endY, endX, endY, 0, 0, sides, 1));
                }
            }
        } else {
            addHorizontalLines(topLines, specs, startX, startY, cellModel, tableModel, sides, 3);
        }
    }

    /**
     * Left and top lines anchor at the cell's left/top corner, right lines at its right/top, and
     * bottom lines at its left/bottom. Each line then adds its own stored segment offset.
     */
    public void drawGroup(Canvas drawCanvas, int top, int left, int right, int bottom, float scale) {
        if (leftLines != null) {
            drawOffsetList(leftLines, drawCanvas, left, top, scale);
        }
        if (topLines != null) {
            drawOffsetList(topLines, drawCanvas, left, top, scale);
        }
        if (rightLines != null) {
            drawOffsetList(rightLines, drawCanvas, right, top, scale);
        }
        if (bottomLines != null) {
            drawOffsetList(bottomLines, drawCanvas, left, bottom, scale);
        }
        if (edgeJoins != null) {
            drawOffsetEdgeList(edgeJoins, drawCanvas, top, left, right, bottom, scale);
        }
    }

    /**
     * Used right after the group is built, while the cell is still at the coordinates the lines
     * were created with.
     */
    public void drawAllPlain(Canvas canvas, float scale) {
        if (leftLines != null) {
            drawPlainList(leftLines, canvas, scale);
        }
        if (topLines != null) {
            drawPlainList(topLines, canvas, scale);
        }
        if (rightLines != null) {
            drawPlainList(rightLines, canvas, scale);
        }
        if (bottomLines != null) {
            drawPlainList(bottomLines, canvas, scale);
        }
        if (edgeJoins != null) {
            drawEdgeList(edgeJoins, canvas, scale);
        }
    }
}
