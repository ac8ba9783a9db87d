/*
 * Adapts a single list that mixes ContactItem and AdView objects for a RecyclerView. Each
 * element's class decides the view type and therefore which row layout is inflated. Binding either
 * fills the contact's two text views or moves the AdView into the ad row.
 */
package com.pelvivia.coders.OneTapContact;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pelvivia.coders.fasamfas.R;

import java.util.List;

/** Shows ScannerFragment's items: a row of number and name for each ContactItem, and each AdView as it is. */
public class MixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int CONTACT_TYPE = 0;
    private static final int AD_TYPE = 1;
    private final Context context;
    private final List<Object> items;

    // The ads already stand in items where ScannerFragment placed them, so itemsPerAd is not used here.
    public MixedListAdapter(Context context, List<Object> items, int itemsPerAd) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not an AdView is treated as a ContactItem, and onBindViewHolder casts
        // it that way.
        return items.get(position) instanceof AdView ? AD_TYPE : CONTACT_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(
                viewType == AD_TYPE ? R.layout.ad_row : R.layout.contact_row, parent, false);
        // A bare anonymous holder is enough, because binding looks up the views through itemView
        // each time.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (item instanceof AdView) {
            ViewGroup container = (ViewGroup) holder.itemView;
            AdView adView = (AdView) item;
            // Empties the row first, because a recycled ad row may still hold the ad it showed
            // before.
            container.removeAllViews();
            // A View can have only one parent, and addView throws if it already has one. The ad is
            // therefore taken out of the row that last showed it, for example after scrolling.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        } else {
            ContactItem contact = (ContactItem) item;
            ((TextView) holder.itemView.findViewById(R.id.listview_image)).setText(contact.number);
            ((TextView) holder.itemView.findViewById(R.id.listview_item_short_description)).setText(contact.name);
        }
    }
}
