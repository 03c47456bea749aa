package com.huawei.parentcontrol.timeover;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows the background choices in a row. A tap marks the item and tells the screen's handler:
 * MessageHandler.MSG_PRESET with the picture id, MSG_GALLERY_IMAGE with the file path, or
 * MSG_OPEN_GALLERY for the gallery entry.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ItemHolder> {
    private static final int ITEM_SIZE_DP = 64;

    private final Context context;

    private final List<ImageItem> items;

    private final Handler handler;

    public ImageAdapter(Context context, List<ImageItem> items, Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
    }

    /**
     * Called after a new gallery picture was clipped: that picture becomes the selected one.
     */
    public void refreshData(Context ctx, boolean hasImageInGallery) {
        for (ImageItem item : items) {
            item.setSelected(hasImageInGallery && item.getPath() != null);
        }
        notifyDataSetChanged();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = (int) (ITEM_SIZE_DP * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(size / 8, size / 8, size / 8, size / 8);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        layout.addView(label);
        return new ItemHolder(layout, image, label);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ImageItem item = items.get(position);
        if (item.getPath() != null) {
            holder.image.setImageBitmap(BitmapFactory.decodeFile(item.getPath()));
        } else {
            holder.image.setImageResource(item.getResId());
        }
        holder.label.setText(item.isGalleryEntry() ? item.getLabel() : "");
        holder.itemView.setAlpha(item.isSelected() || item.isGalleryEntry() ? 1.0f : 0.5f);
        holder.itemView.setOnClickListener(view -> onItemClick(holder.getAdapterPosition()));
    }

    private void onItemClick(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        ImageItem item = items.get(position);
        if (item.isGalleryEntry()) {
            handler.sendEmptyMessage(MessageHandler.MSG_OPEN_GALLERY);
            return;
        }
        for (ImageItem other : items) {
            other.setSelected(other == item);
        }
        notifyDataSetChanged();
        if (item.getPath() != null) {
            handler.sendMessage(handler.obtainMessage(MessageHandler.MSG_GALLERY_IMAGE, item.getPath()));
        } else {
            handler.sendMessage(handler.obtainMessage(MessageHandler.MSG_PRESET, item.getResId(), 0));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        final TextView label;

        ItemHolder(View view, ImageView image, TextView label) {
            super(view);
            this.image = image;
            this.label = label;
        }
    }
}
