/*
 * Clearing init marks the work done, so even a null result is cached. If init throws, init stays
 * set and the next getValue tries again.
 */
package x;

/** 延迟值:init 只运行一次(线程安全),之后一直返回同一个值。 */
public final class s32 {

    public interface a {
        Object a();
    }

    private a init;
    private Object value;

    public s32(a init) {
        this.init = init;
    }

    public synchronized Object getValue() {
        if (init != null) {
            value = init.a();
            init = null;
        }
        return value;
    }
}
