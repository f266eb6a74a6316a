/*
 * Backs a list of color swatches. Each row tints its background GradientDrawable with the item's
 * hex color and shows a check view only for selected items. setItems replaces the list, and
 * recycled rows reuse a view holder stored in the row's tag.
 */
package app.sticker.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.item.ColorItem;

import com.cai.teeth.braces.photo.R;

import app.common.util.Logger;

import java.util.ArrayList;

public final class ColorAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<ColorItem> items;
    private LayoutInflater inflater;

    public ColorAdapter(Activity context)
    {
        this.items = new ArrayList<ColorItem>();
        this.activity = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the current items with the given list.
     */
    public void setItems(ArrayList<ColorItem> newLists)
    {
        // If newLists is null, addAll throws after the clear. The error is logged and the now
        // empty list is still refreshed below.
        try {
            items.clear();
            items.addAll(newLists);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        notifyDataSetChanged();
    }

    @Override
    public ColorItem getItem(int index)
    {
        return items.get(index);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ColorViewHolder holder;
        if (convertView == null) {
            // Inflating without a parent drops the root's layout_ attributes, which is what the
            // suppressed lint check warns about.
            convertView = inflater.inflate(R.layout.row_item_color, null);
            holder = new ColorViewHolder();
            holder.colorView = (TextView)convertView.findViewById(R.id.iv_color);
            holder.selectedView = (ImageView)convertView.findViewById(R.id.iv_selected);
            // The holder is kept in the tag so that recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder)convertView.getTag();
        }
        try {
            // The background must be a GradientDrawable and the hex string must be parsable by
            // Color.parseColor, as "#ff0000" is. Otherwise the error is logged and the row keeps
            // what the recycled view last showed.
            GradientDrawable background = (GradientDrawable)holder.colorView.getBackground();
            background.setColor(Color.parseColor(items.get(position).colorHex));
            if (items.get(position).selected)
                holder.selectedView.setVisibility(View.VISIBLE);
            else
                holder.selectedView.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return convertView;
    }

    public class ColorViewHolder {
        TextView colorView;
        ImageView selectedView;
    }
}
