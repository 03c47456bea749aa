// Stand-in for the vendor widget library's field shape styles (not available from any registry); order matches attr shape_mode.
package huawei.widget;

public enum ShapeMode {
    BUBBLE,
    LINEAR
}
