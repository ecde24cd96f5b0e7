// Stand-in for the ERP platform's transaction handle: not the platform itself.
package kd.bos.db.tx;

import kd.bos.orm.Store;

/** One level of a transaction; see TX. */
public class TXHandle implements AutoCloseable {

    private final String name;
    private final TXHandle parent;
    private final TXHandle outermost;
    private final Object snapshot;
    private boolean rollback;
    private boolean closed;

    TXHandle(String name, TXHandle parent) {
        this.name = name;
        this.parent = parent;
        this.outermost = parent == null ? this : parent.outermost;
        this.snapshot = parent == null ? Store.snapshot() : null;
    }

    TXHandle getParent() {
        return parent;
    }

    /** The whole transaction rolls back when its outermost handle closes. */
    public void markRollback() {
        outermost.rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.closed(this);
        if (parent == null && rollback) {
            Store.restore(snapshot);
        }
    }

    @Override
    public String toString() {
        return "TX " + name;
    }
}
