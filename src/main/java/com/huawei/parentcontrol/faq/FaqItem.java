/*
 * Data for one FAQ row: the view type, string and media resource ids, a report id, and whether the
 * row is expanded. The adapter holds these objects and changes extended on them, so expand state
 * lasts across view recycling. The two setters return this and can be chained.
 */
package com.huawei.parentcontrol.faq;

public class FaqItem {

    /**
     * Starts true and has no setter in this class, so holders show the arrow unless a subclass
     * changes it.
     */
    private boolean arrowVisible = true;
    private int contentResId;

    // faq里单独开放的一个统计功能
    private int id;
    private int imageResId;
    /**
     * The source of truth for expand state. The adapter sets it, and FaqBaseHolder.bindData reads
     * it.
     */
    private boolean extended = false;
    private int titleResId;

    /**
     * Chooses the holder in FaqAdapter.onCreateViewHolder. Any value other than 1 to 4 gives the
     * empty holder.
     */
    private int type;
    private int videoRawId;

    public FaqItem(int type, int titleId, int contentResId) {
        this.type = type;
        this.titleResId = titleId;
        this.contentResId = contentResId;
    }

    public int getContentResId() {
        return contentResId;
    }

    public int getId() {
        return id;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getType() {
        return type;
    }

    public int getVideoRawId() {
        return videoRawId;
    }

    public boolean isExtended() {
        return extended;
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    public FaqItem setExtended(boolean extended) {
        this.extended = extended;
        return this;
    }

    public FaqItem setId(int id) {
        this.id = id;
        return this;
    }

    @Override
    public String toString() {
        return "FaqItem{"
                + "id=" + id
                + ", type=" + type
                + ", titleResId=" + titleResId
                + ", isArrowVisible=" + arrowVisible
                + ", contentResId=" + contentResId
                + ", imageResId=" + imageResId
                + ", videoRawId=" + videoRawId
                + ", isExtend=" + extended
                + "}";
    }
}
