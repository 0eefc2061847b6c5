/*
 * Supplies a RecyclerView with FeedDB rows plus a loading footer, which is a null entry at the end
 * of the same list. The isLoadingAdded flag makes getItemViewType map that entry to the loading
 * layout. Rows are appended through add, which drops entries already present, while MainActivity
 * adds, removes and clears rows as pages load. Each bound row shows its message with a read-more
 * toggle, a relative time and an optional picture. Its click handlers open the post link or
 * FeedDetailActivity when a network is available.
 */
package com.welbetro.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbetro.news.model.feed.FeedDB;
import com.welbetro.news.util.Constants;
import com.welbetro.news.util.MainUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.devs.readmoreoption.ReadMoreOption;

import ir.pkokabi.alertview.AlertView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import si.gallevel.fuzzydateformatter.FuzzyDateTimeFormatter;

public class PostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the rows and, at most, one null footer, because add skips a null when one is already
     * present.
     */
    private List<FeedDB> feedDBList;
    private Context context;

    private ReadMoreOption readMoreOption;
    /**
     * True from addLoadingFooter until removeLoadingFooter. Only while it is true is the last
     * position treated as the footer.
     */
    private boolean isLoadingAdded = false;

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private Activity mActivity;

    /**
     * The Activity is used to start screens and show alerts. The Context is used for Glide, the
     * read-more helper and time formatting. The helper shortens text at 160 characters.
     */
    public PostAdapter(Activity mActivity, Context context) {
        this.context = context;
        this.mActivity = mActivity;
        feedDBList = new ArrayList<>();

        readMoreOption = new ReadMoreOption.Builder(context)
                .textLength(160)
                .moreLabel("Read More")
                .lessLabel("Read Less")
                .moreLabelColor(Color.RED)
                .lessLabelColor(Color.BLUE)
                .build();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case ITEM:
                viewHolder = new ItemVH(inflater.inflate(R.layout.post_row, parent, false));
                break;
            case LOADING:
                viewHolder = new LoadingVH(inflater.inflate(R.layout.row_loading, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {

        // The footer position yields null here, so the holder type is checked before the row is
        // used.
        FeedDB feedData = feedDBList.get(position);
        if (holder instanceof ItemVH) {

            final ItemVH vItem = (ItemVH) holder;

            if (feedData != null) {
                vItem.tvPost.setPaintFlags(vItem.tvPost.getPaintFlags() |
                        Paint.UNDERLINE_TEXT_FLAG);

                // A row with a null or empty link does nothing on click. Otherwise the link goes
                // through MainUtils.getFacebookPageURL and is opened with ACTION_VIEW.
                vItem.tvPost.setOnClickListener(view -> {
                    if (feedData.getLink() != null && !feedData.getLink().equals("")) {
                        if (MainUtils.isNetworkAvailable(mActivity)) {
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                            String facebookUrl = MainUtils.getFacebookPageURL(mActivity
                                    , feedData.getLink());
                            facebookIntent.setData(Uri.parse(facebookUrl));
                            mActivity.startActivity(facebookIntent);
                        } else
                            new AlertView(mActivity, mActivity.getResources().getString(R.string
                                    .no_internet), 0);
                    }

                });

                // The message is converted from HTML to plain text, so markup tags are removed
                // before it reaches the read-more helper. The else branch clears the text because
                // holders are reused for other rows.
                if (feedData.getMessage() != null && !feedData.getMessage().equals("")) {
                    String message = Html.fromHtml(feedData.getMessage()).toString();
                    readMoreOption.addReadMoreTo(vItem.tvTitle, message);
                    vItem.tvTitle.setVisibility(View.VISIBLE);
                } else {
                    vItem.tvTitle.setText("");
                    vItem.tvTitle.setVisibility(View.GONE);
                }

                // The creation time is parsed with DATE_FORMAT. It is shown as relative time, and
                // a date-only string is kept for the detail screen.
                Date date = MainUtils.toDate(feedData.getCreatedTime(), Constants.DATE_FORMAT);
                String time = FuzzyDateTimeFormatter.getTimeAgo(context, date);

                String dateOnly = MainUtils.fromDate(date, Constants.DATE_TEXT_FORMAT);

                vItem.tvDate.setText(time);

                // The image container is hidden when there is no picture, so a reused holder does
                // not keep the previous row's image area.
                if (feedData.getFullPicture() != null && !feedData.getFullPicture().equals("")) {
                    Glide.with(context).load(feedData.getFullPicture())
                            .placeholder(R.drawable.image_holder).error(R.drawable.image_holder)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(vItem.ivPromo);
                    vItem.rlImage.setVisibility(View.VISIBLE);
                } else vItem.rlImage.setVisibility(View.GONE);


                // The detail screen receives the post id, the link and the date-only text as
                // extras, and opens only when a network is available.
                vItem.llParent.setOnClickListener(view -> {
                    if (MainUtils.isNetworkAvailable(mActivity)) {
                        Intent detailIntent = new Intent(mActivity, FeedDetailActivity.class);
                        detailIntent.putExtra("post_id", feedData.getFeedId());
                        detailIntent.putExtra("link", feedData.getLink());
                        detailIntent.putExtra("date", dateOnly);
                        mActivity.startActivity(detailIntent);
                        mActivity.overridePendingTransition(R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left);
                    } else
                        new AlertView(mActivity, mActivity.getResources().getString(R.string.no_internet),
                                0);
                });

            }

        } else if (holder instanceof LoadingVH) {
            ((LoadingVH) holder).progressBar.setIndeterminate(true);
        }


    }

    @Override
    public int getItemCount() {
        return feedDBList == null ? 0 : feedDBList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with five rows plus the footer, the size is 6 and position 5 maps to
        // LOADING while the flag is set.
        return (position == feedDBList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
   Helpers
   _________________________________________________________________________________________________
    */

    public void addAll(List<FeedDB> feedDBs) {
        // Each row goes through add, so duplicates are skipped and each inserted row gets its own
        // insert notification.
        if (feedDBs.size() > 0) {
            for (FeedDB feedDB : feedDBs) {
                add(feedDB);
            }
        }
    }

    /**
     * A change is announced only when something was actually removed.
     */
    public void clearAll() {
        if (!feedDBList.isEmpty()) {
            feedDBList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The check uses the list's contains, so a null entry or a row equal to one already shown is
     * not added twice.
     */
    public void add(FeedDB feedData) {
        if (!feedDBList.contains(feedData)) {
            feedDBList.add(feedData);
            notifyItemInserted(feedDBList.size() - 1);
        }
    }

    /**
     * The flag is set before the null entry is inserted, so the new last position is bound as
     * LOADING. If a null entry is already present, no second one is added.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(null);
    }

    /**
     * The flag is always cleared, but an entry is removed only when the last one is null. An empty
     * list gives position -1 and nothing is removed.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = feedDBList.size() - 1;
        FeedDB lastItem = feedDBList.size() > 0 ? getItem(position) : null;

        if (lastItem == null && position > -1) {
            feedDBList.remove(position);
            notifyItemRemoved(position);
        }
    }

    private FeedDB getItem(int position) {
        return feedDBList.get(position);
    }

    /*
   View Holders
   _________________________________________________________________________________________________
    */
    class ItemVH extends RecyclerView.ViewHolder {

        AppCompatTextView tvDate;
        final AppCompatTextView tvTitle;
        LinearLayout llParent;
        AppCompatTextView tvPost;
        AppCompatImageView ivPromo;
        RelativeLayout rlImage;

        private ItemVH(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.date);
            tvTitle = itemView.findViewById(R.id.details);
            tvPost = itemView.findViewById(R.id.viewPost);
            ivPromo = itemView.findViewById(R.id.item_image_promo);
            llParent = itemView.findViewById(R.id.llParent);
            rlImage = itemView.findViewById(R.id.rlImage);
        }


    }

    /**
     * Holds only the progress bar for the footer row, which is set to indeterminate when bound.
     */
    private class LoadingVH extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private LoadingVH(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.pb_more_loading);
        }
    }

}
