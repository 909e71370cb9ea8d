/*
 * Wraps a throwable in an ls1.a failure value and returns it as Object.
 */
package x;

public final class os1 {

    /** 捕获到的异常对应的失败值。 */
    public static Object a(Throwable th) {
        return new ls1.a(th);
    }
}
