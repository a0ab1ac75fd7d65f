/*
 * Contract for one cell kind: create makes the model, and parse then fills it from the row
 * payload.
 */
package com.torverex.report.cell.factory;

import com.torverex.report.model.ModelBase;

public interface CellFactory<T extends ModelBase> {
    T create(String rowPlate);

    void parse(T cell, Object objects);
}
