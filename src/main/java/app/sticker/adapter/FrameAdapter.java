/*
 * Binds frame rows in a RecyclerView. Each bind clears the thumbnail, starts an asynchronous
 * display of the item's path, shows the check view only for selected items, and attaches a tap
 * handler that reports the position to the listener held at bind time. spanCount and
 * selectedPosition are static, so all instances share one value of each.
 */
package app.sticker.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.item.FrameItem;

import com.cai.teeth.braces.photo.R;

import app.common.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * RecyclerView adapter for frame thumbnails that are loaded by path through the shared ImageLoader
 * instance.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    private ArrayList<FrameItem> items;
    private Activity activity;
    public FrameListener listener;
    public static int spanCount = 1;
    public static int selectedPosition;
    private String tag = FrameAdapter.class.getSimpleName();

    public FrameAdapter(Activity activity)
    {
        this.items = new ArrayList<>();
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, final int position)
    {
        try {
            // Clearing the view first keeps a recycled row from briefly showing the previous frame
            // while the new image loads.
            holder.thumbView.setImageResource(0);
            holder.thumbView.setImageBitmap(null);
            Log.e(tag,"getView: ------" + items.get(position).imagePath);

            // ImageLoader.getInstance() must have been initialised with a configuration before
            // this runs. Otherwise the call throws and the error is only logged.
            ImageLoader.getInstance().displayImage(items.get(position).imagePath,holder.thumbView);

            if (items.get(position).selected)
                holder.selectedView.setVisibility(View.VISIBLE);
            else
                holder.selectedView.setVisibility(View.GONE);
            // Rebinding the click on each bind captures this position and the listener current at
            // that moment. A listener set later applies only after rows are bound again.
            holder.bindClick(position, listener);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating without the parent drops the row root's layout_ attributes.
        View view = inflater.inflate(R.layout.row_item_frames, null);
        FrameViewHolder viewHolder = new FrameViewHolder(view);
        return viewHolder;
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        ImageView selectedView;

        public FrameViewHolder(View convertView) {
            super(convertView);
            thumbView = (ImageView) convertView.findViewById(R.id.iv_main_gallery);
            selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
        }

        /**
         * Each call replaces the row's earlier click listener, so a recycled row reports only its
         * latest bound position.
         */
        public void bindClick(final int position, final FrameListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    public interface FrameListener {
        public void onItemClick(int position);
    }
}
