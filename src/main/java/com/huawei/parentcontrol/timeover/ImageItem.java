package com.huawei.parentcontrol.timeover;

/**
 * One choice in the background list of SelectImageActivity: a preset picture, the picture taken
 * from the gallery (a file path) or the entry that opens the gallery (icon and label).
 */
public class ImageItem {
    private final String name;

    private final int resId;

    private final String path;

    private final String label;

    private boolean selected;

    public ImageItem(String name, int resId) {
        this(name, resId, null, null);
    }

    public ImageItem(String name, String path) {
        this(name, 0, path, null);
    }

    public ImageItem(String name, int resId, String label) {
        this(name, resId, null, label);
    }

    private ImageItem(String name, int resId, String path, String label) {
        this.name = name;
        this.resId = resId;
        this.path = path;
        this.label = label;
    }

    String getName() {
        return name;
    }

    int getResId() {
        return resId;
    }

    String getPath() {
        return path;
    }

    String getLabel() {
        return label;
    }

    boolean isGalleryEntry() {
        return label != null;
    }

    boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }
}
