/*
 * Shows a list of sticker categories, each row with a title from displayNames and an image from
 * stickerFiles at the same position. The context's activity type picks the image loader. A row
 * titled "More" gets a bitmap decoded from a drawable resource instead of a loaded image. The
 * static selectedPosition marks one row: it shows backImageView and tints the image, while the
 * other rows hide backImageView and keep their colors. The row count comes from displayNames, so
 * the two lists given to setData are read side by side by position.
 */
package app.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cai.teeth.braces.photo.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelvavex.photosuit.BoysAbsStickerActivity;
import com.pelvavex.photosuit.StickerActivityNew;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    /**
     * Static, so every StickerAdapter instance shares one selection. It starts at 0, which
     * highlights the first row until a caller changes it and rebinds.
     */
    public static int selectedPosition = 0;
    ArrayList<String> stickerFiles = new ArrayList<String>();
    ArrayList<String> displayNames = new ArrayList<String>();
    public Context context;
    String logTag = "StickerAdapter";
    private ItemClickListener clickListener;
    StickerActivityNew stickerActivity;
    BoysAbsStickerActivity boysActivity;

    public StickerAdapter(Context context) {
        this.context = context;
        notifyDataSetChanged();
        if (this.context instanceof StickerActivityNew) {
            stickerActivity = (StickerActivityNew) this.context;
        }
        if (this.context instanceof BoysAbsStickerActivity) {
            boysActivity = (BoysAbsStickerActivity) this.context;
        }

    }

    @Override
    public int getItemCount() {
        // Counts rows by displayNames alone; if stickerFiles is shorter, loadImage skips the rows
        // it has no path for.
        Log.e(logTag, "getItemCount: size::" + displayNames.size());
        return displayNames.size();
    }

    /**
     * Keeps the caller's lists by reference rather than copying them. Later changes made by the
     * caller show up on the next bind. The clear() runs on the old list before it is replaced,
     * unless the caller hands in that same list again.
     */
    public void setData(ArrayList<String> stickerFiles, ArrayList<String> displayNames) {
        if (this.stickerFiles != stickerFiles)
            this.stickerFiles.clear();

        this.stickerFiles = stickerFiles;
        // A null displayNames list makes the next getItemCount throw.
        this.displayNames = displayNames;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        Log.e(logTag, "###############onBindViewHolder size----------: " + displayNames.size());
        Log.e(logTag, "###############onBindViewHolder position----------: " + displayNames.get(position));
        holder.titleView.setText(displayNames.get(position));
        // loadImage tags the view with the path it waits for; a late load for a row that this
        // view showed before finds another tag and leaves it alone.
        holder.imageView.setTag(null);

        if (stickerActivity != null) {
            // A "More" row never calls loadImage, so its tag stays null. Any pending load from the
            // view's earlier row then fails the tag check and cannot replace this bitmap.
            if (displayNames.get(position).equals("More")) {
                // Looks the drawable up by name at run time. In this branch the name is fixed,
                // while the BoysAbsStickerActivity branch takes the name from stickerFiles.
                int drawableResourceId = context.getResources().getIdentifier("img_more_download", "drawable", context.getPackageName());
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), drawableResourceId);
                holder.imageView.setImageBitmap(icon);
            } else {
                loadImage(position, holder.imageView);
            }
            // MULTIPLY with white leaves each color channel unchanged, so unselected rows show the
            // image as it is. The selected row is multiplied by the theme color and gets its
            // backing view.
            if (selectedPosition != position) {
                holder.backImageView.setVisibility(View.GONE);
                holder.imageView.setColorFilter(context.getResources().getColor(R.color.clr_white), PorterDuff.Mode.MULTIPLY);
            } else {
                holder.backImageView.setVisibility(View.VISIBLE);
                holder.imageView.setColorFilter(context.getResources().getColor(R.color.theme_layout_light), PorterDuff.Mode.MULTIPLY);
            }
        } else if (boysActivity != null) {
            if (displayNames.get(position).equals("More")) {
                // Here the stickerFiles entry at this position serves as the drawable name, so
                // that list needs an entry for the "More" row as well.
                int drawableResourceId = context.getResources().getIdentifier(stickerFiles.get(position), "drawable", context.getPackageName());
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), drawableResourceId);
                holder.imageView.setImageBitmap(icon);
            } else {
                loadImage(position, holder.imageView);
            }
            if (selectedPosition != position) {
                holder.backImageView.setVisibility(View.GONE);
                holder.imageView.setColorFilter(context.getResources().getColor(R.color.clr_white), PorterDuff.Mode.MULTIPLY);
            } else {
                holder.backImageView.setVisibility(View.VISIBLE);
                holder.imageView.setColorFilter(context.getResources().getColor(R.color.theme_layout_light), PorterDuff.Mode.MULTIPLY);
            }
        } else {
            // Rows bound with neither activity set get only their title and no click listener.
            return;
        }

        // The position captured here is what a click reports, and the listener held at bind time
        // is the one called.
        holder.bindClickListener(position, clickListener);
    }

    /**
     * Starts an asynchronous load of stickerFiles[position] into imageView, using the owning
     * activity's imageLoader.
     */
    private void loadImage(int position, ImageView imageView) {
        if (stickerActivity != null) {
            stickerActivity.imageLoader.clearDiskCache();
            stickerActivity.imageLoader.clearMemoryCache();
            // The caches are cleared before this check, so even a skipped row empties them. A row
            // with no stickerFiles entry keeps the null tag from onBindViewHolder and whatever
            // bitmap the view last showed.
            if (stickerFiles.size() <= position) return;
            imageView.setTag(stickerFiles.get(position));
            stickerActivity.imageLoader.loadImage(stickerFiles.get(position), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure, the same path is passed to imageLoader.displayImage together with the view.
                    if (imageUri.equals(imageView.getTag()))
                        stickerActivity.imageLoader.displayImage(imageUri, imageView);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Compares against the tag set above. If the view has since been bound to
                    // another row, the tag differs and the bitmap is dropped.
                    if (imageUri.equals(imageView.getTag()))
                        imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else if (boysActivity != null) {
            boysActivity.imageLoader.clearDiskCache();
            boysActivity.imageLoader.clearMemoryCache();
            if (stickerFiles.size() <= position) return;
            // Same tag scheme as in the branch above.
            imageView.setTag(stickerFiles.get(position));
            boysActivity.imageLoader.loadImage(stickerFiles.get(position), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (imageUri.equals(imageView.getTag()))
                        boysActivity.imageLoader.displayImage(imageUri, imageView);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (imageUri.equals(imageView.getTag()))
                        imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from row_item_sticker without a parent view.
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_sticker, null);
        StickerViewHolder viewHolder = new StickerViewHolder(view);
        return viewHolder;
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        /**
         * backImageView is shown only behind the selected row.
         */
        ImageView imageView, backImageView;
        TextView titleView;
        FrameLayout frameLayout;

        public StickerViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.sticker_txt_category_1);
            imageView = (ImageView) itemView.findViewById(R.id.sticker_img_category);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.sticker_frm_category_1);
            backImageView = (ImageView) itemView.findViewById(R.id.sticker_img_category_back);
        }

        /**
         * Replaces the click listener left from the view's previous row; a null listener turns
         * clicks into no-ops.
         */
        public void bindClickListener(final int position, final StickerAdapter.ItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Rows that are already bound keep the listener they were bound with until they are bound
     * again.
     */
    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
