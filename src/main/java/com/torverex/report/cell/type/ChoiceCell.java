/*
 * Base for cells that show attachments through a FileSelectorLayout, which the subclass builds in
 * createContentView. bindCell caches the cell's pixel size before delegating to the superclass.
 * bindContent pushes the AttachmentModel's validity, selection count, visibility and enabled state
 * onto the view and lays it out at the cached size. Subclasses add their own fields through
 * bindExtra, which runs first.
 */
package com.torverex.report.cell.type;

import android.content.Context;
import android.view.ViewGroup;

import com.torverex.report.border.model.CellData;
import com.torverex.report.border.model.ReportGrid;
import com.torverex.report.cell.CellViewHolder;
import com.torverex.report.model.AttachmentModel;
import com.torverex.report.file.view.FileSelectorLayout;

public abstract class ChoiceCell extends CellViewHolder {
    private FileSelectorLayout choiceView;
    /**
     * Both stay 0 until the first bindCell call.
     */
    private int cellHeight = 0;
    private int cellWidth = 0;

    public ChoiceCell(ViewGroup container) {
        super(container);
    }

    @Override
    public void bindCell(ReportGrid grid, CellData cell){
        // The size is stored before super.bindCell, so anything that call triggers reads the
        // current cell size.
        this.cellHeight = CellViewHolder.computeHeight(grid, cell);
        this.cellWidth = CellViewHolder.computeWidth(grid, cell);
        super.bindCell(grid, cell);
    }

    @Override
    protected void createView(Context context) {
        setClickListener(this);
        this.choiceView = createContentView(context);
    }

    public FileSelectorLayout getContentView(){
        return choiceView;
    }

    public int getCellHeight(){
        return this.cellHeight;
    }

    public int getCellWidth(){
        return this.cellWidth;
    }

    /**
     * The cast requires the cell's model to be an AttachmentModel; any other model throws
     * ClassCastException.
     */
    public AttachmentModel getCellValue(CellData cell){
        return (AttachmentModel) cell.getModel();
    }

    public abstract FileSelectorLayout createContentView(Context context);

    /**
     * Visibility and enabled state need both the model flag and the cell's visibility. The model
     * itself is not changed. The layout uses the size cached by the latest bindCell.
     */
    protected void bindContent(CellData cell){
        bindExtra(cell);
        getContentView().setValid(getCellValue(cell).isValid());
        getContentView().layoutChildren(getCellWidth(), getCellHeight());
        getContentView().setVisible(getCellValue(cell).isVisible() && cell.isVisible());
        getContentView().setSelectedCount(getCellValue(cell).getSelectedImageNumber());
        getContentView().setEnabled(getCellValue(cell).isEnabled() && cell.isVisible());
    }

    protected void bindExtra(CellData cellData){}
}
