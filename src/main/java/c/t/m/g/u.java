/*
 * Runs q.access$4800(), then passes q.c_4 and q.b to z.a, discarding any Throwable.
 */
package c.t.m.g;

final class u implements Runnable {
    @Override
    public final void run() {
        try {
            q.access$4800();
            z.a(q.c_4, q.b);
        } catch (Throwable t) {
            //Nothing to do
        }
    }
}
