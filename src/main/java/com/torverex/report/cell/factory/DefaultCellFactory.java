/*
 * Fallback factory: it creates a bare ModelBase and leaves it untouched in parse, whatever payload
 * it receives.
 */
package com.torverex.report.cell.factory;

import com.torverex.report.model.ModelBase;

public class DefaultCellFactory implements CellFactory<ModelBase> {
    @Override
    public ModelBase create(String rowPlate) {
        return new ModelBase();
    }

    @Override
    public void parse(ModelBase cell, Object objects) {

    }
}
