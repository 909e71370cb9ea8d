package x;

/** 同意助手,只用它的唯一实例 a。 */
public final class si0 {

    public static final si0 a = new si0();

    private si0() {
    }
}
