// Stand-in for the vendor's swipe-list Attributes (not available from any registry).
package huawei.android.widget;

public class Attributes {
    /** Single: opening a row closes the others; Multiple: rows open independently. */
    public enum Mode {
        Single, Multiple
    }
}
