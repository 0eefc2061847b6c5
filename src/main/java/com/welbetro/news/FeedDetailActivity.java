/*
 * Shows one post's detail: an image banner, its text and date. onCreate reads post_id, link and
 * date from the intent extras plus a stored access token, then init builds the views, and only
 * then does fetchDetail request the post's attachments. On success the banner gets one image per
 * sub-attachment, or else the locally stored post's full picture. The text always comes from the
 * local FeedDB row with that id. A 400 OAuth error fetches a new token and calls fetchDetail
 * again. The options menu copies, shares or opens the post link.
 */
package com.welbetro.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.welbetro.news.model.ErrorResponse;
import com.welbetro.news.model.attachment.AttachmentResponse;
import com.welbetro.news.model.attachment.Datum_;
import com.welbetro.news.model.feed.FeedDB;
import com.welbetro.news.retrofit.IApiInterface;
import com.welbetro.news.retrofit.RetrofitApiClient;
import com.welbetro.news.util.Constants;
import com.welbetro.news.util.FastSave;
import com.welbetro.news.util.MainUtils;
import com.welbetro.news.util.TokenFetcher;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mzelzoghbi.zgallery.ZGallery;
import com.mzelzoghbi.zgallery.entities.ZColor;
import com.tsengvn.typekit.TypekitContextWrapper;

import ir.pkokabi.alertview.AlertView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing BGABanner.Adapter lets the banner call fillBannerItem for each page, with the image
 * URL strings from images as the models.
 */
public class FeedDetailActivity extends AppCompatActivity implements BGABanner.Adapter<ImageView, String> {

    Activity mActivity;
    ProgressDialog loadingDialog;
    /**
     * Rebuilt on every successful response. It is shared by the banner and the gallery opened from
     * ivView, which reads the field when tapped.
     */
    ArrayList<String> images;
    List<Datum_> attachmentList;
    TextView tvDetail, tvEmpty, tvDate;
    String postId, date;
    BGABanner banner;
    FrameLayout frameBanner;
    RelativeLayout rlDate;
    AppCompatImageView ivView;
    private IApiInterface apiInterface;
    /**
     * Read once in onCreate and never updated. Retries pass new tokens only as arguments to
     * fetchDetail.
     */
    private String token = "", link;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);
        mActivity = this;

        // Without extras, postId, link and date stay null and the stored token is not read.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            postId = extras.getString("post_id");
            link = extras.getString("link");
            date = extras.getString("date");

            if (FastSave.getInstance().getString(Constants.ACCESS_TOKEN) != null) {
                token = FastSave.getInstance().getString(Constants.ACCESS_TOKEN);
            }
        }

        // Order matters: init creates loadingDialog and apiInterface, and fetchDetail uses both at
        // once.
        init();
        fetchDetail(token);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, including ids not matched here. Home and back both go
        // through onBackPressed and its slide animation.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_copy_clipboard:
                // Copy, share and view-origin all act only when the link is non-null and
                // non-empty. Only share reports the empty case, with a toast.
                if (link != null && !link.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", link);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    new AlertView(mActivity, getResources().getString(R.string.link_copied), 2);
                }
                break;
            case R.id.menu_share:
                if (link != null && !link.equals("")) {
                    String shareSub = getResources().getString(R.string.app_name);
                    // The plain-text send intent carries the app name as subject and the link as
                    // body, and is wrapped in a chooser.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND)
                            .putExtra(Intent.EXTRA_SUBJECT, shareSub)
                            .putExtra(Intent.EXTRA_TEXT, link)
                            .setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share)));
                } else {
                    Toast.makeText(this, getResources().getString(R.string.cannot_share), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.menu_view_origin:
                if (link != null && !link.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The URL opened is the one MainUtils derives from the link, not the raw link.
                    intent.setData(Uri.parse(MainUtils.getFacebookPageURL(mActivity, link)));
                    startActivity(intent);
                }
                break;
        }

        return true;
    }

    private void init() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle(getString(R.string.app_name));
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Not cancelable, so it stays until a response path dismisses it. It is also handed to the
        // token fetcher during the OAuth retry.
        loadingDialog = new ProgressDialog(mActivity);
        loadingDialog.setMessage(getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        banner = findViewById(R.id.imageBanner);
        tvDetail = findViewById(R.id.tvDetail);
        tvEmpty = findViewById(R.id.tvEmpty);
        tvDate = findViewById(R.id.tvDate);
        ivView = findViewById(R.id.ivView);
        frameBanner = findViewById(R.id.frameBanner);
        rlDate = findViewById(R.id.rlDate);

        apiInterface = RetrofitApiClient.getClient().create(IApiInterface.class);
    }

    /**
     * Shows the loading dialog, sends the token for postId and fills the screen in the callback.
     * Every path except the OAuth retry dismisses the dialog, because the retry leaves it showing
     * for the next call.
     */
    final void fetchDetail(String token) {

        // A retry reaches here with the dialog already open, so it is shown only when it is not
        // showing.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> map = new HashMap<>();
        map.put("access_token", token);

        apiInterface.getAttachments(postId, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    images = new ArrayList<>();
                    try {
                        AttachmentResponse attachmentResponse = gson.fromJson(response.body().string(), AttachmentResponse.class);
                        attachmentList = new ArrayList<>();
                        // The adapter is attached before any data, so the banner can render pages
                        // once setData runs below.
                        banner.setAdapter(FeedDetailActivity.this);
                        images.clear();
                        // Only the first data entry is used, and only when it has sub-attachments.
                        // Anything else, including an empty list, takes the else branch.
                        if (attachmentResponse != null && attachmentResponse.getData() != null && attachmentResponse.getData().size() > 0 && attachmentResponse.getData().get(0) != null &&
                                attachmentResponse.getData().get(0).getSubattachments() != null) {
                            attachmentList = attachmentResponse.getData().get(0).getSubattachments().getData();
                            if (attachmentList.size() > 0) {
                                for (Datum_ dm : attachmentList) {
                                    // Each sub-attachment contributes its media image src. For
                                    // example, three sub-attachments give three banner pages.
                                    images.add(dm.getMedia().getImage().getSrc());
                                }
                            }

                            // Text comes from the local row even when images come from the
                            // network. A missing table is swallowed, which leaves dbList null and
                            // the text untouched.
                            List<FeedDB> dbList = null;
                            try {
                                dbList = FeedDB.find(FeedDB.class, "FEED_ID = ?", postId);
                            } catch (SQLiteException e) {
                                /*
                                 * "Table does not exists" error may throw, but this does not affect other aspects
                                 * */
                            }
                            if (dbList != null && dbList.size() > 0) {
                                FeedDB dm = dbList.get(0);

                                if (dm.getMessage() != null && !dm.getMessage().equals("")) {
                                    tvDetail.setText(Html.fromHtml(dm.getMessage()));
                                    tvEmpty.setVisibility(View.GONE);
                                } else {
                                    tvEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // Without sub-attachments the local row supplies both the text and, if
                            // present, a single full picture.
                            List<FeedDB> dbList = null;
                            try {
                                dbList = FeedDB.find(FeedDB.class, "FEED_ID = ?", postId);
                            } catch (SQLiteException e) {
                                /*
                                 * "Table does not exists" error may throw, but this does not affect other aspects
                                 * */
                            }
                            if (dbList != null && dbList.size() > 0) {
                                FeedDB dm = dbList.get(0);

                                if (dm.getMessage() != null && !dm.getMessage().equals("")) {
                                    tvDetail.setText(Html.fromHtml(dm.getMessage()));
                                    tvEmpty.setVisibility(View.GONE);
                                } else {
                                    tvEmpty.setVisibility(View.VISIBLE);
                                }
                                if (dm.getFullPicture() != null && !dm.getFullPicture().equals("")) {
                                    images.add(dm.getFullPicture());
                                }
                            }
                        }
                        // The date from the extras is shown on every successful response, whether
                        // or not any images were found.
                        tvDate.setText(date);
                        if (images.size() > 0) {
                            // Autoplay is only for two or more images. A single image stays still,
                            // and three images cycle.
                            banner.setAutoPlayAble(images.size() > 1);
                            banner.setData(images, null);
                            frameBanner.setVisibility(View.VISIBLE);
                        } else {
                            frameBanner.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlDate.getLayoutParams();
                            // With the banner gone, the date row gets a top margin of 70 pixels.
                            // setMargins takes pixel values.
                            layoutParams.setMargins(0, 70, 0, 0);
                        }

                        // The gallery opens with whatever images holds at tap time, and only when
                        // the device is online.
                        ivView.setOnClickListener(v -> {
                            if (MainUtils.isNetworkAvailable(mActivity)) {

                                ZGallery.with(mActivity, images)
                                        .setToolbarTitleColor(ZColor.WHITE)
                                        .setGalleryBackgroundColor(ZColor.WHITE)
                                        .setToolbarColorResId(R.color.colorPrimary)
                                        .setTitle("Photo Gallery")
                                        .show();

                            } else {
                                new AlertView(mActivity, getResources().getString(R.string.no_internet), 0);
                            }
                        });

                        // Dismissed only after the views are filled, so the user never sees a
                        // half-built screen behind an open dialog.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        new AlertView(mActivity, getResources().getString(R.string.error_connecting), 0);
                    }
                } else {
                    // A 400 body is read for an error code. Only the OAuth code leads to a retry,
                    // and every other 400 ends the load.
                    if (response.code() == Constants.CODE_BAD_REQUEST) {
                        try {
                            ErrorResponse errorResponse = null;
                            if (response.errorBody() != null) {
                                errorResponse = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
                            }
                            if (errorResponse != null && errorResponse.getError() != null && errorResponse.getError().getCode() != null) {
                                if (errorResponse.getError().getCode().equals(Constants.OAUTH_ERROR)) {
                                    // OAuth error: fetch a new token and retry
                                    new TokenFetcher(mActivity, new TokenFetcher.TaskCallbacks() {
                                        @Override
                                        public void onFetchSuccess(String newToken) {
                                            // A token equal to the one just refused would be
                                            // refused again, so the load ends there.
                                            if (!newToken.equals(token)) {
                                                fetchDetail(newToken);
                                            } else {
                                                if (loadingDialog.isShowing()) {
                                                    loadingDialog.dismiss();
                                                }
                                                Toast.makeText(mActivity, getResources().getString(R.string.error_connecting), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFetchedError() {

                                        }
                                    }).getTokens(loadingDialog);
                                    // Returning here skips the dismissal below, so the dialog
                                    // stays up until the retry or the fetcher's callbacks end the
                                    // load.
                                    return;
                                }
                            }
                            // Any other 400, or one without a readable error, ends the load.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // Shows the status code and message on two lines, for example "400"
                            // then the server's reason phrase.
                            Toast.makeText(getApplicationContext(), response.code() + "\n" + response.message(), Toast.LENGTH_LONG).show();
                        } catch (IOException | JsonParseException e) {
                            // When the error body cannot be read or parsed, the loading dialog is
                            // closed and a connection error is reported.
                            e.printStackTrace();
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            Toast.makeText(mActivity, getResources().getString(R.string.error_connecting), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Non-400 errors are not retried. They show the code and message the same
                        // way.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), response.code() + "\n" + response.message(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            // A transport failure, such as no connection, closes the dialog and shows a
            // connection-error alert.
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                new AlertView(mActivity, getResources().getString(R.string.error_connecting), 0);
            }
        });
    }

    @Override
    public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable String model, int position) {
        Glide.with(itemView.getContext())
                .load(model)
                .placeholder(R.drawable.image_holder)
                .error(R.drawable.image_holder)
                .dontAnimate()
                .centerCrop()
                .into(itemView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }
}
