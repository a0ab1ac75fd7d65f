package com.torverex.report.border;

import com.torverex.base.widget.TableLayoutManager;
import com.torverex.report.module.utils.GridIndexer;

import java.util.List;

/**
 * calculates the size of each row and column of one region of the table
 */
public class RegionSizeProvider extends TableLayoutManager.SizeProvider {
    private List<Integer> columnSizes;
    private List<Integer> rowSizes;
    private GridIndexer region;

    /**
     * <pre>
     *      constructs a RegionSizeProvider provides column sizes and row sizes
     * </pre>
     *
     * @param columnSizes the sizes of columns
     * @param rowSizes the sizes of rows
     * @param region the region whose indexes are mapped onto the sizes
     */
    public RegionSizeProvider(List<Integer> columnSizes, List<Integer> rowSizes, GridIndexer region) {
        // The lists are whole-table sizes. The region maps this page's local indexes onto them.
        this.columnSizes = columnSizes;
        this.rowSizes = rowSizes;
        this.region = region;
    }

    /**
     * <pre>
     *      get the row height of the row as row_index
     * </pre>
     *
     * @param rowIndex the index of the row
     * @return the row height, 0 if unknown
     */
    @Override
    public int computeRowHeight(int rowIndex) {
        // Missing sizes or a missing region give 0 rather than an exception.
        if (this.rowSizes == null || this.rowSizes.size() == 0 || this.region == null) {
            return 0;
        } else {
            // The local row index is shifted through the region before lookup. An index outside
            // the list throws IndexOutOfBoundsException.
            int actualRowIndex = this.region.shiftRow(rowIndex);
            return this.rowSizes.get(actualRowIndex);
        }
    }

    /**
     * <pre>
     *      get the column width of the column as position
     * </pre>
     *
     * @param position the position
     * @return the column width of the column as position
     */
    @Override
    public int computeColumnWidth(int position) {
        if (this.columnSizes == null || this.columnSizes.size() == 0 || this.region == null) {
            return 0;
        } else {
            // Same mapping as rows. A null list element would fail when unboxed.
            int actualColumnIndex = this.region.shiftColumn(position);
            return this.columnSizes.get(actualColumnIndex);
        }
    }
}
