/*
 * Backs a list of font choices. Each row shows "Aa" in the typeface loaded from the item's asset
 * path over a white background, and shows a check view for the selected font. setItems swaps the
 * list, and recycled rows reuse a view holder kept in the row's tag.
 */
package app.sticker.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.item.FontItem;

import com.cai.teeth.braces.photo.R;

import app.common.util.Logger;

import java.util.ArrayList;

public final class FontAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<FontItem> items;
    private LayoutInflater inflater;

    public FontAdapter(Activity context)
    {
        this.items = new ArrayList<FontItem>();
        this.activity = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the current items with the given list.
     */
    public void setItems(ArrayList<FontItem> newLists)
    {
        // If newLists is null, addAll throws after the clear. The error is logged and the empty
        // list is still refreshed.
        try {
            items.clear();
            items.addAll(newLists);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        notifyDataSetChanged();
    }

    @Override
    public FontItem getItem(int index)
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
        final FontViewHolder holder;
        if (convertView == null) {
            // Without a parent the inflated root loses its layout_ attributes, which is what the
            // suppressed lint warning is about.
            convertView = inflater.inflate(R.layout.row_item_text, null);
            holder = new FontViewHolder();
            holder.label = (TextView)convertView.findViewById(R.id.txt_font_style);
            holder.selectedView = (ImageView)convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (FontViewHolder)convertView.getTag();
        }
        try {
            holder.label.setText("Aa");
            // A new typeface is created from assets on every bind. A missing asset path makes
            // createFromAsset throw; the error is logged, and the typeface, background and check
            // keep what the recycled row last showed.
            holder.label.setTypeface(Typeface.createFromAsset(activity.getAssets(), items.get(position).fontPath));
            // The label's background must be a GradientDrawable; its color is reset to white on
            // each bind.
            GradientDrawable background = (GradientDrawable)holder.label.getBackground();
            background.setColor(Color.parseColor("#ffffff"));
            if (items.get(position).selected)
                holder.selectedView.setVisibility(View.VISIBLE);
            else
                holder.selectedView.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        return convertView;
    }

    public class FontViewHolder {
        TextView label;
        ImageView selectedView;
    }
}
