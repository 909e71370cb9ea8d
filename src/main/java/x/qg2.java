/*
 * Page-script callback. s6 implements it with WebView.evaluateJavascript and ignores the result.
 */
package x;

/** 在页面里执行一段 JS 脚本。 */
public interface qg2 {
    void invoke(String script);
}
