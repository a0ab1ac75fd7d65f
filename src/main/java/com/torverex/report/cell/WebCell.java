/*
 * Renders a cell's label text as HTML in an HtmlCellView and shows or hides the view to match the
 * cell. The HTML is loaded against the cell's base URL, so relative references resolve from it.
 */
package com.torverex.report.cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torverex.report.border.model.CellData;
import com.torverex.report.model.LabelModel;
import com.torverex.report.cell.view.HtmlCellView;

public class WebCell extends CellViewHolder {

    private HtmlCellView webView;

    public WebCell(ViewGroup container) {
        super(container);
    }

    @Override
    public void bindData(CellData cell) {
        // Skipped until createView has made the view. The page is reloaded on every bind.
        if (this.webView == null) return;
        LabelModel model = (LabelModel) cell.getModel();
        String text = model.getText();
        webView.loadHtmlWithBaseUrl(cell.getBaseUrl(), text, "text/html", "UTF-8", null);
        this.webView.setVisible(cell.isVisible());
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    protected void createView(Context context) {
        setClickListener(this);

        this.webView = new HtmlCellView(context);
    }
}
