/*
 * Replaces every occurrence literally, using String.replace rather than a regex.
 */
package x;

public final class o22 {

    /** 把 text 中所有 old 替换成 replacement。 */
    public static String J(String text, String old, String replacement) {
        return text.replace(old, replacement);
    }
}
