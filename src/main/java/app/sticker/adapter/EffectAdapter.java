/*
 * Drives a RecyclerView of effect thumbnails. Each row resolves the item's drawable name to a
 * resource id in the app's package and marks selected items with a check view. setItems replaces
 * the list and refreshes every row. A tap reports the bound position to the listener that was
 * current when the row was last bound.
 */
package app.sticker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.item.EffectItem;

import com.cai.teeth.braces.photo.R;

import app.common.util.Logger;

import java.util.ArrayList;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

    private ArrayList<EffectItem> items;
    private Activity activity;
    public EffectListener listener;

    public EffectAdapter(Activity activity) {
        this.items = new ArrayList<>();
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id follows its index rather than the item
        // itself.
        return position;
    }

    /**
     * A null list throws after the clear; the error is logged and the emptied list is still
     * refreshed.
     */
    public void setItems(ArrayList<EffectItem> newLists) {
        try {
            items.clear();
            items.addAll(newLists);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, final int position) {
        try {
            // If the name matches no drawable, getIdentifier returns 0. Clearing the resource and
            // the bitmap first then leaves the row blank instead of showing a recycled image.
            holder.thumbView.setImageResource(0);
            holder.thumbView.setImageBitmap(null);
            holder.thumbView.setImageResource(activity.getResources().getIdentifier(items.get(position).drawableName, "drawable", activity.getPackageName()));
            if (items.get(position).selected)
                holder.selectedView.setVisibility(View.VISIBLE);
            else
                holder.selectedView.setVisibility(View.GONE);
            // The click is rebound on every bind, so it captures this position and the adapter's
            // current listener. A listener set later takes effect only once rows are bound again.
            holder.bindClick(position, listener);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating without the parent drops the root's layout_ attributes from the row layout.
        View view = inflater.inflate(R.layout.row_item_effect, null);
        EffectViewHolder viewHolder = new EffectViewHolder(view);
        return viewHolder;
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        ImageView selectedView;

        public EffectViewHolder(View convertView) {
            super(convertView);
            thumbView = (ImageView) convertView.findViewById(R.id.iv_main_gallery);
            selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
        }

        public void bindClick(final int position, final EffectListener listener) {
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

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    public interface EffectListener {
        public void onItemClick(int position);
    }
}
