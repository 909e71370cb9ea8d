/*
 * Holds the failure type that os1.a wraps around a caught throwable.
 */
package x;

public final class ls1 {

    /** 失败值:保存捕获到的异常。 */
    public static final class a {
        public final Throwable a;

        public a(Throwable a) {
            this.a = a;
        }
    }
}
