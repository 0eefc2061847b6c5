package com.welbetro.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.welbetro.news.model.ErrorResponse;
import com.welbetro.news.model.cover.CoverResponse;
import com.welbetro.news.retrofit.IApiInterface;
import com.welbetro.news.retrofit.RetrofitApiClient;
import com.welbetro.news.util.Constants;
import com.welbetro.news.util.FastSave;
import com.welbetro.news.util.MainUtils;
import com.welbetro.news.util.TokenFetcher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.pkokabi.alertview.AlertView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutDialog {

    /**
     * Static so the Retrofit callback can reach it; it is assigned each time a Builder is
     * constructed, so fetchCoverPhoto needs a Builder to exist first.
     */
    private static IApiInterface apiInterface;
    /**
     * Assigned only by the constructor, which build calls as its last step. The callback reads it,
     * so it always refers to the activity of the most recently built dialog.
     */
    private static Activity mActivity;
    /**
     * Set in build before fetchCoverPhoto is called. A later build replaces it, so a late response
     * targets the newest dialog's view.
     */
    private static ImageView coverImage;

    /**
     * The only work is publishing the builder's activity to the static field that the response
     * callback uses.
     */
    private AboutDialog(Builder builder) {
        mActivity = builder.builderActivity;
    }

    /**
     * Sends the token with a fields=cover query. The callback runs after build has returned,
     * either loading the cover into coverImage or, on a 400 OAuth error, retrying with a fresh
     * token. Network failures and other error codes leave in place whatever build already loaded.
     */
    private static void fetchCoverPhoto(final String token) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", token);
        map.put("fields", "cover");

        apiInterface.fetchCoverPhoto(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        // The body stream can be read only once, so it is read into a string
                        // before parsing and logging.
                        String body = response.body().string();
                        CoverResponse coverResponse = gson.fromJson(body, CoverResponse.class);
                        Log.d("AboutActivity", "onResponse: " + body);

                        // All three checks must pass before the URL is used. For example, a
                        // response with no cover object, or with an empty source, falls through to
                        // the page picture below.
                        if (coverResponse.getCover() != null && coverResponse.getCover().getSource() != null && !coverResponse.getCover().getSource().equals("")) {
                            // Saved before the destroyed check, so the next build can show this
                            // URL straight away from the cache check in build.
                            FastSave.getInstance().saveString(Constants.COVER_PHOTO_URL, coverResponse.getCover().getSource());
                            // Glide refuses a destroyed activity, so a late answer is only cached.
                            if (mActivity.isDestroyed()) return;
                            Glide.with(mActivity)
                                    .load(coverResponse.getCover().getSource())
                                    .placeholder(R.mipmap.icon_launcher)
                                    .error(R.mipmap.icon_launcher)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(coverImage);
                        } else {
                            // The fallback branch needs the same lifetime guard before handing the
                            // activity to Glide.
                            if (mActivity.isDestroyed()) return;
                            Glide.with(mActivity)
                                    .load("https://graph.facebook.com/examplepage/picture?type=large")
                                    .placeholder(R.mipmap.icon_launcher)
                                    .error(R.mipmap.icon_launcher)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(coverImage);
                        }
                    } catch (IOException e) {
                        // A body that cannot be read leaves the image build already set, or the
                        // placeholder.
                        e.printStackTrace();
                    }
                } else {
                    // Only 400 responses are examined. Any other status ends here with no change
                    // to the dialog.
                    if (response.code() == Constants.CODE_BAD_REQUEST) {
                        try {
                            // A malformed error body throws JsonParseException, which is caught
                            // below together with the read failure.
                            ErrorResponse errorResponse = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
                            if (errorResponse != null && errorResponse.getError() != null && errorResponse.getError().getCode() != null) {
                                // Each OAuth failure fetches a new token and calls this method
                                // again with it, unless it is the token just refused.
                                if (errorResponse.getError().getCode().equals(Constants.OAUTH_ERROR)) {
                                    // OAuth error: fetch a new token and retry
                                    new TokenFetcher(mActivity, new TokenFetcher.TaskCallbacks() {
                                        @Override
                                        public void onFetchSuccess(String newToken) {
                                            if (!newToken.equals(token)) fetchCoverPhoto(newToken);
                                        }

                                        @Override
                                        public void onFetchedError() {

                                        }
                                    }).getTokens(null);
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // A transport failure is ignored, so the dialog keeps the cached cover or the
            // placeholder.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * The constructor prepares the API client and build does all the work. build creates and shows
     * the dialog, then returns a new AboutDialog.
     */
    public static class Builder {
        private Activity builderActivity;

        public Builder(Activity activity) {
            this.builderActivity = activity;
            // Must run before build, because build can call fetchCoverPhoto, which uses this
            // static client.
            apiInterface = RetrofitApiClient.getClient().create(IApiInterface.class);
        }

        public AboutDialog build() {
            final Dialog dialog = new Dialog(builderActivity, R.style.PopTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The window background is made transparent so only the layout's own background shows
            // behind the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.layout_about_dialog);

            final AppCompatTextView tvInfo = dialog.findViewById(R.id.tvInfo);
            final AppCompatTextView tvCopyRights = dialog.findViewById(R.id.copyrights);
            final AppCompatTextView tvVersion = dialog.findViewById(R.id.tvVersion);
            final CircleImageView profileImage = dialog.findViewById(R.id.profileImage);
            // Kept in the static field so the network callback can fill this view after build
            // returns.
            coverImage = dialog.findViewById(R.id.coverImage);

            // The version is the string resource followed by the literal "1.0", with nothing
            // between them.
            tvVersion.setText(builderActivity.getString(R.string.version) + "1.0");

            // load the page's profile picture, with the app icon as fallback
            Glide.with(builderActivity)
                    .load("https://graph.facebook.com/examplepage/picture?type=large")
                    .placeholder(R.mipmap.icon_launcher)
                    .error(R.mipmap.icon_launcher)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(profileImage);

            // A URL saved by an earlier successful fetch is shown at once. A newer network result
            // replaces it in the same view.
            if (FastSave.getInstance().getString(Constants.COVER_PHOTO_URL) != null) {
                Glide.with(builderActivity)
                        .load(FastSave.getInstance().getString(Constants.COVER_PHOTO_URL))
                        .placeholder(R.mipmap.icon_launcher)
                        .error(R.mipmap.icon_launcher)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(coverImage);
            }
            // Without a network the request is skipped and only the cached or placeholder cover
            // appears. The token comes from storage as is and may be absent.
            if (MainUtils.isNetworkAvailable(builderActivity)) {
                // fetch the cover photo
                fetchCoverPhoto(FastSave.getInstance().getString(Constants.ACCESS_TOKEN));
            }

            // Html.fromHtml turns markup in the string resources into styled text.
            tvInfo.setText(Html.fromHtml(builderActivity.getResources().getString(R.string.general_info)));
            tvCopyRights.setText(Html.fromHtml(builderActivity.getResources().getString(R.string.copyrights)));

            dialog.findViewById(R.id.btnDismiss).setOnClickListener(view -> dialog.dismiss());

            final FloatingActionButton fabFacebook = dialog.findViewById(R.id.fabFacebook);

            // Each contact button follows one pattern. It is made visible only when its literal is
            // non-empty, and a tap opens the target only if the device is online, otherwise it
            // shows the no-internet alert.
            if (!"https://www.facebook.com/examplepage".equals("")) {
                fabFacebook.setVisibility(View.VISIBLE);
                fabFacebook.setOnClickListener(view -> {
                    if (MainUtils.isNetworkAvailable(builderActivity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.facebook.com/examplepage"));
                        builderActivity.startActivity(intent);
                    } else {
                        new AlertView(builderActivity, builderActivity.getResources().getString(R.string.no_internet), 0);
                    }
                });
            } else {
                fabFacebook.setVisibility(View.GONE);
            }

            final FloatingActionButton fabMessenger = dialog.findViewById(R.id.fabMessenger);

            if (!"https://m.me/examplepage".equals("")) {
                fabMessenger.setVisibility(View.VISIBLE);
                fabMessenger.setOnClickListener(view -> {
                    if (MainUtils.isNetworkAvailable(builderActivity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://m.me/examplepage"));
                        builderActivity.startActivity(intent);
                    } else {
                        new AlertView(builderActivity, builderActivity.getResources().getString(R.string.no_internet), 0);
                    }
                });
            } else {
                fabMessenger.setVisibility(View.GONE);
            }

            final FloatingActionButton fabWeb = dialog.findViewById(R.id.fabWeb);

            if (!"".equals("")) {
                fabWeb.setVisibility(View.VISIBLE);
                fabWeb.setOnClickListener(view -> {
                    if (MainUtils.isNetworkAvailable(builderActivity)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(""));
                        builderActivity.startActivity(intent);
                    } else {
                        new AlertView(builderActivity, builderActivity.getResources().getString(R.string.no_internet), 0);
                    }
                });
            } else {
                fabWeb.setVisibility(View.GONE);
            }

            final FloatingActionButton fabMail = dialog.findViewById(R.id.fabMail);

            // The mailto intent is wrapped in a try because ActivityNotFoundException is thrown
            // when no installed app can handle it. That case is reported with an alert instead of
            // a crash.
            if (!"contact@mail.example".equals("")) {
                fabMail.setVisibility(View.VISIBLE);
                fabMail.setOnClickListener(view -> {
                    if (MainUtils.isNetworkAvailable(builderActivity)) {
                        try {
                            Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + "contact@mail.example"));
                            builderActivity.startActivity(emailIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            new AlertView(builderActivity, builderActivity.getResources().getString(R.string.activity_not_found), 0);
                        }
                    } else {
                        new AlertView(builderActivity, builderActivity.getResources().getString(R.string.no_internet), 0);
                    }
                });
            } else {
                fabMail.setVisibility(View.GONE);
            }

            final FloatingActionButton fabPhone = dialog.findViewById(R.id.fabPhone);

            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            // A missing dialer app is caught the same way as for mail.
            if (!"0123456789".equals("")) {
                fabPhone.setVisibility(View.VISIBLE);
                fabPhone.setOnClickListener(view -> {
                    if (MainUtils.isNetworkAvailable(builderActivity)) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + "0123456789"));
                            builderActivity.startActivity(callIntent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            new AlertView(builderActivity, builderActivity.getResources().getString(R.string.activity_not_found), 0);
                        }
                    } else {
                        new AlertView(builderActivity, builderActivity.getResources().getString(R.string.no_internet), 0);
                    }
                });
            } else {
                fabPhone.setVisibility(View.GONE);
            }

            // Showing a dialog for an activity that is finishing can fail to attach a window, so
            // the dialog is shown only while the activity is still alive.
            if (!builderActivity.isFinishing()) {
                dialog.show();
            }

            // Creating the instance here is what sets the static activity reference used by the
            // pending cover request.
            return new AboutDialog(this);
        }
    }
}
