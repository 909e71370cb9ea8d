/*
 * Blank test via trim. A null text throws NullPointerException.
 */
package x;

public final class p22 {

    /** text 为空或只含空白时为 true。 */
    public static boolean W(String text) {
        return text.trim().isEmpty();
    }
}
