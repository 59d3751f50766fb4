// Stand-in for the platform's transactions: required() joins the open transaction of the thread or
// opens one, remembering the store as it was.
package kd.bos.db.tx;

import kd.bos.standin.HostState;

public class TX {

    private static final ThreadLocal<TX> OPEN = new ThreadLocal<>();

    private final Object[] snapshot = HostState.snapshot();
    private int depth;

    public static TXHandle required() {
        TX tx = OPEN.get();
        if (tx == null) {
            tx = new TX();
            OPEN.set(tx);
        }
        tx.depth++;
        return new TXHandle(tx);
    }

    void rollback() {
        HostState.restore(snapshot);
    }

    void leave() {
        if (--depth == 0) {
            OPEN.remove();
        }
    }
}
