// Stand-in for the ERP platform's transaction handle: not the platform itself.
package kd.bos.db.tx;

import kd.bos.orm.Store;

/** One level of a transaction; see TX. */
public class TXHandle implements AutoCloseable {

    private final TXHandle parent;
    private final TXHandle outermost;
    private final Object snapshot;
    private boolean rollback;

    TXHandle(TXHandle parent) {
        this.parent = parent;
        this.outermost = parent == null ? this : parent.outermost;
        this.snapshot = parent == null ? Store.snapshot() : null;
    }

    /** The whole transaction rolls back when its outermost handle closes. */
    public void markRollback() {
        outermost.rollback = true;
    }

    /** Ends this level (handles close innermost first, as try-with-resources closes them). */
    @Override
    public void close() {
        TX.CURRENT.set(parent);
        if (parent == null && rollback) {
            Store.restore(snapshot);
        }
    }
}
