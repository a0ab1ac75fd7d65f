/*
 * Streams a JSON array of rows, each an array of cells, into a ReportGrid using fastjson's
 * JSONReader, with CellParser reading each cell from the same reader. After reading, each cell
 * spanning more than one row or column marks every cell in its rectangle, itself included, with
 * itself as merge owner.
 */
package com.torverex.report.module.utils;

import java.util.ArrayList;
import java.util.List;

import com.torverex.base.IFLogger;
import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.ReportGrid;

/**
 * Reads rows of cells from grid JSON into a ReportGrid, then points every merged-over cell at its
 * owning cell.
 */
public class GridParser extends TokenReader {
    private ReportGrid grid = new ReportGrid();
    private com.alibaba.fastjson.JSONReader jsonReader;
    private CellParser cellReader;

    public GridParser(String gridJson) {
        jsonReader = new com.alibaba.fastjson.JSONReader(new com.alibaba.fastjson.parser.JSONReaderScanner(gridJson));
        setReader(jsonReader);
        cellReader = new CellParser(jsonReader);
    }

    /**
     * Any parse exception is logged and gives null; the reader is closed either way, and merges
     * are applied only after a full parse.
     */
    public ReportGrid parse() {
        try {
            parseRows();
        } catch (Exception e) {
            IFLogger.error("Gird 解析失败", e);
            return null;
        } finally {
            jsonReader.close();
        }

        applyMerges();
        return grid;
    }

    private void applyMerges() {
        List<List<CellData>> data = grid.getRows();

        int rows = data.size();
        int cols = 0;

        // The column count comes from the first row, so cells past its length in longer rows are
        // not checked for merges.
        if (rows > 0)
            cols = data.get(0).size();

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                CellData cell = grid.getCell(i, j);
                if (cell != null)
                    applyMerge(cell);
            }
        }
    }

    private void parseRows() {
        jsonReader.startArray();
        while (jsonReader.hasNext()) {
            parseRow();
        }
        jsonReader.endArray();
    }

    private void parseRow() {
        jsonReader.startArray();

        List<CellData> row = new ArrayList<>();
        grid.getRows().add(row);

        while (jsonReader.hasNext()) {
            CellData cell = cellReader.parseCell();
            row.add(cell);
        }

        jsonReader.endArray();
    }

    private void applyMerge(CellData cell) {
        // Example: a cell at row 1, column 2 with row span 2 and column span 3 marks rows 1 and 2,
        // columns 2 to 4, six cells in all; cells for which getCell returns null are skipped.
        if (cell.getRowSpan() == 1 && cell.getColumnSpan() == 1)
            return;

        int rowEnd = cell.getRow() + cell.getRowSpan();
        for (int i = cell.getRow(); i < rowEnd; i++) {
            int j = cell.getColumn();
            int colEnd = cell.getColumn() + cell.getColumnSpan();
            for (; j < colEnd; j++) {
                CellData cpy = grid.getCell(i, j);
                if (cpy != null)
                    cpy.setMergeOwner(cell);
            }
        }
    }
}
