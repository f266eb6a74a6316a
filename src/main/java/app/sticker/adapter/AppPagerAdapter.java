/*
 * Feeds a ViewPager with one page per item, each inflated from a layout that shows the item's name
 * and an icon fetched asynchronously by the supplied ImageLoader. setItems replaces the list and
 * refreshes the pager. A tap on a page reports its position to the listener set through
 * setListener. Each page's root is cast to LinearLayout when it is removed and matched, so the
 * layout's root must be one.
 */
package app.sticker.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.AdItem;

import com.cai.teeth.braces.photo.R;
import com.makeramen.roundedimageview.RoundedImageView;

import app.common.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class AppPagerAdapter extends PagerAdapter {
    public String tag = AppPagerAdapter.class.getName();
    private ArrayList<AdItem> items;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * This field is package-private and read at click time, so a listener set after the pages are
     * built still receives clicks.
     */
    AppClickListener listener;
    private ImageLoader imageLoader;

    public AppPagerAdapter(Activity activity, ImageLoader imageLoader) {
        this.items = new ArrayList<AdItem>();
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Any exception while building a page is logged rather than thrown, and whatever page view
        // exists at that point is returned, null if inflation failed.
        View pageView = null;
        try {
            final AdItem item = items.get(position);
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            pageView = inflater.inflate(R.layout.item_more_app, container, false);
            LinearLayout linearLayout = (LinearLayout) pageView.findViewById(R.id.ll_main);
            final RoundedImageView icon = (RoundedImageView) pageView.findViewById(R.id.iv_app_icon);
            TextView name = (TextView) pageView.findViewById(R.id.tv_app_name);
            name.setText(item.name);

            // The icon is fetched by URL, not displayed into the view, so only the completion
            // callback sets it. Failures and cancellations leave the icon as the layout defined
            // it. The callback captures this page's own icon view, so a late result lands on the
            // page it was requested for.
            imageLoader.loadImage(item.imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    try {
                        icon.setImageBitmap(bitmap);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            ((ViewPager) container).addView(pageView);
            // The position is captured when the page is created, so the click reports the index
            // the page had at that time.
            pageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(position);
                }
            });
        } catch (Exception e) {
            Logger.logError(activity, tag, e);
        }
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so an identity
        // comparison is enough.
        return view == ((LinearLayout) object);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the pager. A null
     * list throws after the clear, so the error is logged and the pager is left empty but not
     * refreshed.
     */
    public void setItems(ArrayList<AdItem> newLists) {
        try {
            items.clear();
            items.addAll(newLists);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(activity, tag, e);
        }
    }

    public void setListener(AppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the position of the tapped page.
     */
    public interface AppClickListener {
        public void onItemClick(int pos);
    }
}
