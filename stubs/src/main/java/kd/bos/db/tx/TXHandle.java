// Stand-in for the platform's transaction handle: closing the outermost one ends the transaction;
// markRollback puts the store back as it was when the outermost handle opened.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private final TX tx;

    TXHandle(TX tx) {
        this.tx = tx;
    }

    public void markRollback() {
        tx.rollback();
    }

    @Override
    public void close() {
        tx.leave();
    }
}
