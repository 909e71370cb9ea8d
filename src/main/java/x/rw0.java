/*
 * Two null guards that differ only in message: e names a parameter, while d states an expression,
 * ending "must not be null".
 */
package x;

/** 空值检查:v 为 null 时抛 NullPointerException,并指出参数名或表达式。 */
public final class rw0 {

    public static void e(Object v, String name) {
        if (v == null) throw new NullPointerException("Parameter specified as non-null is null: " + name);
    }

    public static void d(Object v, String expression) {
        if (v == null) throw new NullPointerException(expression + " must not be null");
    }
}
