/*
 * Shows a list of gift records in a RecyclerView. Each row has the gift's HTML reward text, an
 * image loaded by Glide and a click count. The activity creates the adapter with a first list and
 * later swaps the list through reloadData, which redraws every row. Tapping a row opens the gift's
 * link in whatever app handles a view intent.
 */
package com.pelvavik.criminalcase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelvavik.criminalcase.api.BlitzGift;

import java.util.ArrayList;

public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so no row is ever bound against it.
     */
    private ArrayList<BlitzGift> gifts;
    private LayoutInflater layoutInflater;
    private Context context;

    public GiftAdapter(Context context, ArrayList<BlitzGift> gifts) {
        this.context = context;
        this.gifts = gifts;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Caches the three child views, looked up once per inflated row, so binding does not search
     * the view tree again.
     */
    static class GiftViewHolder extends RecyclerView.ViewHolder {

        ImageView giftImage;
        TextView giftTextView;
        TextView clickedTextView;

        public GiftViewHolder(View itemView) {
            super(itemView);

            giftImage = itemView.findViewById(R.id.iv_gift);
            giftTextView = itemView.findViewById(R.id.tv_gift);
            clickedTextView = itemView.findViewById(R.id.tv_clicked_count);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View view = layoutInflater.inflate(R.layout.item_row_gift, parent, false);
        return new GiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        final BlitzGift currentGift = gifts.get(position);
        // The cast holds because onCreateViewHolder only ever creates GiftViewHolder instances.
        GiftViewHolder giftViewHolder = (GiftViewHolder) holder;
        // Android N and later take the overload with a mode flag; older versions only offer the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            giftViewHolder.giftTextView.setText(Html.fromHtml(currentGift.getRewarded(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            giftViewHolder.giftTextView.setText(Html.fromHtml(currentGift.getRewarded()));
        }

        Glide.with(context).load(currentGift.getImg()).into(giftViewHolder.giftImage);
        giftViewHolder.clickedTextView.setText("Clicks " + currentGift.getClicked());
        // The listener is replaced on each bind, so a recycled row always opens the gift it
        // currently shows, not one it showed before.
        giftViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = "https://gameskip.com/criminal-case/link/" + currentGift.getLink();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                }
                catch (Exception e) {
                    Toast.makeText(context, "Link is broken :( ", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void reloadData(ArrayList<BlitzGift> gifts) {
        this.gifts = gifts;
        // Full refresh: every visible row is rebound, with no per-item change animations.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return gifts == null ? 0 : gifts.size();
    }
}
