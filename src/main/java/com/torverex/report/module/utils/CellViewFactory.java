/*
 * Turns parsed cell data into a numeric view type and turns that number back into a view holder.
 * resolveCellType writes the code onto a CellData after parsing, and createViewHolder maps the
 * same code to a CellViewHolder subclass that wraps a freshly inflated layout. The two methods
 * share the numbering, so a new code has to be added to both or it falls through to EmptyCell.
 */
package com.torverex.report.module.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torverex.report.ReportResourceIdsB;
import com.torverex.report.border.CellAdapter.SpaceHolder;
import com.torverex.report.cell.ButtonCell;
import com.torverex.report.cell.CellViewHolder;
import com.torverex.report.cell.ChartCell;
import com.torverex.report.cell.CheckBoxCell;
import com.torverex.report.cell.EmptyCell;
import com.torverex.report.cell.IconTextCell;
import com.torverex.report.cell.ImageCell;
import com.torverex.report.cell.InputCell;
import com.torverex.report.cell.SelectCell;
import com.torverex.report.cell.TextCell;
import com.torverex.report.cell.LabelCell;
import com.torverex.report.cell.WebCell;
import com.torverex.report.cell.type.FileCell;
import com.torverex.report.border.model.CellData;
import com.torverex.report.model.ControlModel;
import com.torverex.report.model.ModelBase;

public class CellViewFactory {

    // type 的取值见 resolveCellType
    public static CellViewHolder createViewHolder(Context context, int type) {
        // With a null root the layout is inflated unattached, and its root layout params are not
        // applied. Each holder gets its own new view tree.
        ViewGroup parent = (ViewGroup) LayoutInflater.from(context).inflate(ReportResourceIdsB.thirdId, null);
        if (type == 0) {
            return new LabelCell(parent);
        } else if (type == 1) {
            return new SpaceHolder(parent);
        } else if (type == 2) {
            return new ChartCell(parent);
        } else if (type == 3) {
            return new IconTextCell(parent);
        } else if (type == 4) {
            return new SelectCell(parent);
        } else if (type == 5) {
            return new ButtonCell(parent);
        } else if (type == 6) {
            // Code 6 uses the ImageCell from the cell.type package, while codes 9 and 14 use the
            // other ImageCell imported above.
            return new com.torverex.report.cell.type.ImageCell(parent);
        } else if (type == 106) {
            // 106 is the file widget with the enhance flag set, that is 6 plus the 100 offset.
            return new FileCell(parent);
        } else if (type == 7) {
            return new CheckBoxCell(parent);
        } else if (type == 8) {
            return new WebCell(parent);
        } else if (type == 9 || type == 14) {
            return new ImageCell(parent);
        } else if (type == 10) {
            return new TextCell(parent);
        } else if (type == 11) {
            // The three InputCell codes differ only by the code passed in: 11 is datetime, 12 is
            // scan, and 13 is combo.
            return new InputCell(parent, 11);
        } else if (type == 12) {
            return new InputCell(parent, 12);
        } else if (type == 13) {
            return new InputCell(parent, 13);
        }
        // Every code not listed falls back here, including 115, which marks data that could not be
        // classified.
        return new EmptyCell(parent);
    }

    /**
     * Adds 100 when the flag is true, so 6 becomes 106. The Boolean is unboxed, so a null flag
     * throws NullPointerException.
     */
    private static int offsetIfTrue(Boolean b, int type) {
        return b ? type + 100 : type;
    }

    /**
     * 根据CellData的信息计算cell的type
     */
    public static void resolveCellType(CellData cell) {
        //计算cell 的型别
        //1. 计算占位单元格 为 空白 单元格
        //2. 根据模型 计算cell 的类型
        //首先先默认是 异常数据
        cell.setCellType(115);
        // A cell whose row and column spans are both zero is a placeholder. It gets code 1
        // (SpaceHolder) before its content is looked at.
        if (cell.getColSpan() == 0 && cell.getRowSpan() == 0) {
            cell.setCellType(1);
            return;
        }

        String contentType = cell.getContentType();
        if ("text".equals(contentType)) {
            cell.setCellType(0);
        } else if ("chart".equals(contentType)) {
            cell.setCellType(2);
        } else if ("bias".equals(contentType)) {
            cell.setCellType(10);
        } else if ("widget".equals(contentType)) {
            ModelBase controlData = cell.getContentModel();
            String type;
            // The widget kind comes from the ControlModel. Any other model falls back to "widget",
            // which matches no case below, so the cell keeps 115.
            if (controlData instanceof ControlModel) {
                type = ((ControlModel) controlData).getType();
            } else {
                type = contentType;
            }

            // A widget type not listed below leaves the code at 115, which createViewHolder turns
            // into an EmptyCell.
            switch (type) {
                case "text":
                    cell.setCellType(3);
                    break;
                case "file":
                    cell.setCellType(offsetIfTrue(cell.isEnhance(), 6));
                    break;
                case "combo":
                    cell.setCellType(13);
                    break;
                case "button":
                    cell.setCellType(5);
                    break;
                case "checkbox":
                    cell.setCellType(7);
                    break;
                case "buttongroup":
                    cell.setCellType(4);
                    break;
                case "datetime":
                    cell.setCellType(11);
                    break;
                case "scan":
                    cell.setCellType(12);
                    break;
            }
        } else if ("html".equals(contentType)) {
            cell.setCellType(8);
        } else if ("image".equals(contentType)) {
            cell.setCellType(9);
        } else if ("webimage".equals(contentType)) {
            cell.setCellType(14);
        }
    }
}
