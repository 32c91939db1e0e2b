/*
 * Adapts a supplier to a fork/join task: each compute call runs the supplier and returns its
 * result.
 */
package nut.java.portable.lib.common.thread.task;

import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;

public class SupplierForkJoinTask<T> extends CommonForkJoinTask<T> {

    private final _ISupplier<T> supplier;

    public SupplierForkJoinTask(_ISupplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    protected T compute() {
        return supplier.doProcess();
    }

}
