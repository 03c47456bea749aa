/*
 * Builds javascript: URL strings that a WebView can load to change the current page. Each script
 * is an immediately invoked function.
 */
package com.huawei.parentcontrol.utils.ui;

import android.content.Context;

import com.huawei.parentcontrol.utils.common.CommonUtils;

public class JsScripts {
    public static String getDisableSelectionScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:(");
        // 在html的根节点设置webkitTouchCallout及webkitUserSelect
        sb.append("function () {");
        // Set on the root element so that text selection and the touch callout are turned off for
        // the whole page.
        sb.append("document.documentElement.style.webkitUserSelect='none';");
        sb.append("document.documentElement.style.webkitTouchCallout='none';");
        sb.append("}");
        sb.append(")()");
        return sb.toString();
    }

    /**
     * A thin pass-through to CommonUtils.isInOOBEState.
     */
    public static boolean isInOobeState(Context ctx) {
        return CommonUtils.isInOOBEState(ctx);
    }

    public static String getStripLinksScript() {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:(");
        // 去除所有网页上的超链接标签
        sb.append("function () {");
        sb.append("var elements = document.getElementsByTagName('a');");
        // Iterates backwards because getElementsByTagName returns a live collection. Each
        // replacement removes an anchor from it, so counting down keeps the remaining indices
        // valid.
        sb.append("for (var i = elements.length; i-- > 0;) {");
        sb.append("var element = elements[i];");
        // Keeps only the anchor's first child, or an empty text node if it has none. Any further
        // children are dropped along with the anchor.
        sb.append("var text = element.firstChild || document.createTextNode('');");
        sb.append("element.parentNode.replaceChild(text, element);");
        sb.append("}");
        sb.append("}");
        sb.append(")()");
        return sb.toString();
    }
}
