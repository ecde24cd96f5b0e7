// Stand-in for the ERP platform's transactions: not the platform itself.
package kd.bos.db.tx;

/**
 * Transactions over the in-memory store, per thread. Handles nest; the outermost one takes a
 * snapshot of the store, and closing it keeps the changes unless markRollback() was called on
 * any handle inside it: then the store goes back to the snapshot. Raw SQL (DB) is not covered.
 */
public final class TX {

    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private TX() {
    }

    /** Joins the thread's transaction, or begins one; the name changes nothing. */
    public static TXHandle required(String name) {
        TXHandle handle = new TXHandle(CURRENT.get());
        CURRENT.set(handle);
        return handle;
    }
}
