/*
 * Supplies ViewPager with one inflated intro page per OnboardItem. Each page view serves as its
 * own key object, so isViewFromObject compares by identity and destroyItem casts the key back to
 * the view it removes. Pages are built on demand and not cached.
 */
package com.pelvivia.coders.OneTapContact;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivia.coders.fasamfas.R;

import java.util.ArrayList;

/** One intro page for each item: its image, header and description. */
public class OnboardPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<OnboardItem> items;

    public OnboardPagerAdapter(Context context, ArrayList<OnboardItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflates without attaching, then adds the page itself below, which is what PagerAdapter
        // expects instantiateItem to do.
        View page = LayoutInflater.from(context).inflate(R.layout.onboard_page, container, false);
        OnboardItem item = items.get(position);
        ((ImageView) page.findViewById(R.id.onboard_image)).setImageResource(item.getImageRes());
        ((TextView) page.findViewById(R.id.onboard_header)).setText(item.getHeader());
        ((TextView) page.findViewById(R.id.onboard_description)).setText(item.getDescription());
        container.addView(page);
        // The page is returned as its key, and isViewFromObject and destroyItem rely on this.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
