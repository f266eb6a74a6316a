/*
 * Shows a grid of sticker images whose paths come from setData, loading each one through the
 * imageLoader of the activity that created the adapter. The constructor checks whether the context
 * is a StickerActivityNew or a BoysAbsStickerActivity. That choice decides both the cell height
 * set in onBindViewHolder and which loader loadImageWithProgress uses, with StickerActivityNew
 * checked first in both places. Each bind tags the cell's ImageView with its path, so load
 * callbacks that arrive after the view was recycled do not overwrite the newer image. Clicks
 * report the bound position to the listener set with setOnItemClickListener.
 */
package app.sticker.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class GridStickerAdapter extends RecyclerView.Adapter<GridStickerAdapter.GridViewHolder> {

    /**
     * The adapter's own copy of the rows: setData refills it rather than keeping the caller's
     * list, and its size is the item count.
     */
    ArrayList<String> stickerPaths = new ArrayList<String>();
    public Context context;
    String logTag = "Sticker Grid Adapter";
    private GridItemClickListener clickListener;
    /**
     * Each of these two is set only when the context is an instance of that type. When neither is
     * set, cells keep their inflated height and no image is loaded.
     */
    StickerActivityNew stickerActivity;
    BoysAbsStickerActivity boysActivity;

    public GridStickerAdapter(Context context) {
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

        return stickerPaths.size();
    }

    /**
     * The old rows are cleared before the new ones are copied in, so later changes to the caller's
     * list do not reach the grid until setData runs again. A null argument throws from addAll
     * after the old rows are already gone.
     */
    public void setData(ArrayList<String> stickerPaths) {
        this.stickerPaths.clear();

        this.stickerPaths.addAll(stickerPaths);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        Log.e("StickerAdapter", "onBindViewHolder: " + stickerPaths.get(position));
        if (stickerActivity != null) {
            // Each cell in the StickerActivityNew grid is a quarter of the display height from the
            // system metrics, e.g. 1920 px / 4 = 480 px.
            ViewGroup.LayoutParams param = holder.frameLayout.getLayoutParams();
            int height = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
            param.height = height;
            holder.frameLayout.requestLayout();
        } else if (boysActivity != null) {
            // In the BoysAbsStickerActivity grid the cell height is half the display width, e.g.
            // 1080 px / 2 = 540 px.
            ViewGroup.LayoutParams param = holder.frameLayout.getLayoutParams();
            int height = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            param.height = height;
            holder.frameLayout.requestLayout();
        }
        loadImageWithProgress(position, holder.imageView, holder.progressView);
        // The listener is read at bind time, so a listener set later reaches only rows bound after
        // that.
        holder.bindClickListener(position, clickListener);
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_grid_sticker, null);
        GridViewHolder viewHolder = new GridViewHolder(view);
        return viewHolder;
    }

    /**
     * GONE rather than INVISIBLE takes the indicator out of the layout while it is hidden.
     */
    public void setProgressVisible(boolean visiblity, AVLoadingIndicatorView progressView) {

        if (visiblity) {
            Log.e(logTag, "--------------------progressStatus01: visibility visible");
            progressView.setVisibility(View.VISIBLE);
        } else {
            Log.e(logTag, "--------------------progressStatus01: visibility gone");
            progressView.setVisibility(View.GONE);
        }
    }

    class GridViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        FrameLayout frameLayout;
        AVLoadingIndicatorView progressView;

        public GridViewHolder(View itemView) {
            super(itemView);

            TextView titleView = (TextView) itemView.findViewById(R.id.sticker_txt_category_1);
            imageView = (ImageView) itemView.findViewById(R.id.image01);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.frmImage01);
            progressView = (AVLoadingIndicatorView) itemView.findViewById(R.id.progressBar01);
            // Every new holder starts with the indicator hidden; only the StickerActivityNew load
            // path shows it again.
            setProgressVisible(false, progressView);
        }

        /**
         * Captures the position as it was when bound and replaces any click listener left from the
         * view's previous row. A null listener makes clicks do nothing.
         */
        public void bindClickListener(final int position, final GridStickerAdapter.GridItemClickListener listener) {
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

    private void loadImageWithProgress(int position, ImageView imageView, AVLoadingIndicatorView progressView) {

        // Both caches of the loader are emptied on every call, before the position check, so no
        // cached copy from an earlier load is left for this one to use.
        if (stickerActivity != null) {
            stickerActivity.imageLoader.clearDiskCache();
            stickerActivity.imageLoader.clearMemoryCache();
            // A position past the end of the list returns without setting a tag, so the view keeps
            // whatever tag and image it had.
            if (stickerPaths.size() <= position) return;
            // The view is tagged with the path it waits for; a recycled view has a new tag, so a
            // late callback for its old position leaves it alone.
            imageView.setTag(stickerPaths.get(position));
            // loadImage hands the bitmap to the callbacks instead of putting it into the view; the
            // callbacks set it only if the tag still equals the URI.
            stickerActivity.imageLoader.loadImage(stickerPaths.get(position), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // This path shows the indicator while loading; every other callback hides it
                    // again.
                    setProgressVisible(true, progressView);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setProgressVisible(false, progressView);
                    Log.e(logTag, "--------------------onLoadingComplete: " + " failed");
                    // After a failure, the same URI is passed to displayImage with the view, but
                    // only while the view still waits for that URI.
                    if (imageUri.equals(imageView.getTag()))
                        stickerActivity.imageLoader.displayImage(imageUri, imageView);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Log.e(logTag, "--------------------onLoadingComplete: ");
                    setProgressVisible(false, progressView);
                    if (imageUri.equals(imageView.getTag()))
                        imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setProgressVisible(false, progressView);
                }
            });
        } else if (boysActivity != null) {
            boysActivity.imageLoader.clearDiskCache();
            boysActivity.imageLoader.clearMemoryCache();
            if (stickerPaths.size() <= position) return;
            // Same tagging as in the branch above, so a late callback leaves a recycled view
            // alone.
            imageView.setTag(stickerPaths.get(position));
            boysActivity.imageLoader.loadImage(stickerPaths.get(position), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Here the start callback hides the indicator, so in the
                    // BoysAbsStickerActivity grid it stays hidden for the whole load.
                    setProgressVisible(false, progressView);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    setProgressVisible(false, progressView);

                    // Any exception thrown by displayImage is printed and dropped, so the failure
                    // callback itself does not throw.
                    try {
                        if (imageUri.equals(imageView.getTag()))
                            boysActivity.imageLoader.displayImage(imageUri, imageView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setProgressVisible(false, progressView);
                    if (imageUri.equals(imageView.getTag()))
                        imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setProgressVisible(false, progressView);
                }
            });
        }

    }

    /**
     * Receives the adapter position captured when the row was bound.
     */
    public interface GridItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(GridItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
