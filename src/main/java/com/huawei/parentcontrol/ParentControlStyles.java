package com.huawei.parentcontrol;

/**
 * Attribute sets of the app's own views, read with obtainStyledAttributes.
 */
public final class ParentControlStyles {
    private ParentControlStyles() {
    }

    /**
     * Styleable arrays, in the index order the views read them.
     */
    public static final class Styleable {
        /** horizontalSpacing (0), verticalSpacing (1) */
        public static final int[] AutoLineLayout = R.styleable.AutoLineLayout;

        private Styleable() {
        }
    }
}
