/*
 * Shows a paged list of posts that comes either from the network or from FeedDB rows kept in the
 * local database. onCreate reads a saved token and next-page URL from FastSave and builds the
 * screen in init, which decides between a first-page fetch and the stored rows. onRefresh wipes
 * the stored rows and the adapter, then loadFeed requests the first page; the scroll listener
 * calls loadNextPage with nextUrl as the user nears the end. Both network callbacks turn posts
 * into FeedDB rows, save them and append them to PostAdapter. The fields isLoading, isLastPage and
 * nextUrl are shared by the scroll listener and the callbacks, and they decide whether another
 * page may be requested.
 */
package com.welbetro.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.welbetro.news.model.ErrorResponse;
import com.welbetro.news.model.feed.Datum;
import com.welbetro.news.model.feed.FeedDB;
import com.welbetro.news.model.feed.FeedListResponse;
import com.welbetro.news.retrofit.IApiInterface;
import com.welbetro.news.retrofit.RetrofitApiClient;
import com.welbetro.news.util.Constants;
import com.welbetro.news.util.FastSave;
import com.welbetro.news.util.MainUtils;
import com.welbetro.news.util.TokenFetcher;
import com.welbetro.news.widget.CommonAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.orm.SugarRecord;
import com.tsengvn.typekit.TypekitContextWrapper;

import ir.pkokabi.alertview.AlertView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own refresh listener, so the swipe gesture and the refresh menu item both go
 * through onRefresh.
 */
public class MainActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView rvPosts;
    private PostAdapter adapter;
    private ProgressDialog loadingDialog;

    /**
     * Holds the raw items of the last parsed page; each response replaces it.
     */
    private List<Datum> postList = new ArrayList<>();
    /**
     * Starts as the rows read from the database. After that, each callback reuses it for the batch
     * built from the latest page only, not for everything on screen.
     */
    private List<FeedDB> feedDBList = new ArrayList<>();


    private IApiInterface apiInterface;

    /**
     * Set true when a next page is requested and false once a page has been parsed. The scroll
     * listener reads it through isLoading().
     */
    private boolean isLoading = false;
    /**
     * True when no next link is known, which stops loadMoreItems from requesting pages. The
     * failure handlers set it back to false whenever nextUrl is non-empty, so scrolling can retry.
     */
    private boolean isLastPage = false;
    boolean isLoadMore = false;

    /**
     * An empty string means no next page has been received yet.
     */
    String nextUrl = "";

    /**
     * Sent as the "fields" option of every first-page request.
     */
    private String fieldsQuery;

    /**
     * Starts empty, is replaced by the stored token in onCreate, and is replaced again by each
     * token TokenFetcher returns.
     */
    String token = "";

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;
        // Read before init, because init may call onRefresh and then loadFeed, which sends this
        // value.
        fieldsQuery = getResources().getString(R.string.fields_query);

        // Also read before init, so that a first-page load started there uses the stored token
        // rather than the empty string.
        if (FastSave.getInstance().getString(Constants.ACCESS_TOKEN) != null) {
            token = FastSave.getInstance().getString(Constants.ACCESS_TOKEN);
        }

        init();


        // Runs after init. Retrofit callbacks arrive only after onCreate returns, so a load
        // started in init still overwrites nextUrl and isLastPage here. When no URL was saved,
        // scrolling stays blocked until a first-page response provides one.
        if (FastSave.getInstance().getString(Constants.NEXT_URL) != null) {
            nextUrl = FastSave.getInstance().getString(Constants.NEXT_URL);
            isLastPage = false;
        } else isLastPage = true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The refresh item takes the same path as a swipe.
            case R.id.menu_refresh:
                onRefresh();
                return true;
            case R.id.menu_about:
                new AboutDialog.Builder(MainActivity.this).build();
                return true;
            case R.id.menu_rate:
                new CommonAlertDialog.Builder(MainActivity.this)
                        .setIcon(R.drawable.ic_rating)
                        .setTitle("Rate your experience")
                        .setMessage("If this application is helpful for you,\nPlease rate our app in the play store.")
                        .setPositiveBtnText("Rate")
                        .setNegativeBtnText("Later")
                        .OnPositiveClicked(() -> MainUtils.goToStore(mActivity))
                        .build();
                return true;
            case R.id.share_app:
                String subject = getResources().getString(R.string.cool_app);
                // Opens a chooser for a plain-text send whose text is the store listing address
                // built from this app's package name.
                startActivity(Intent.createChooser(
                        new Intent(Intent.ACTION_SEND)
                                .putExtra(Intent.EXTRA_SUBJECT, subject)
                                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName())
                                .setType("text/plain"),
                        getString(R.string.menu_share)));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Order matters here. apiInterface and the adapter from initRecycler must exist before
     * onRefresh or fetchOldFeeds runs below, because both use them.
     */
    void init() {
        /*initialize Toolbar*/
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            setTitle(getString(R.string.app_name));
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        }

        loadingDialog = new ProgressDialog(mActivity);
        loadingDialog.setMessage(getResources().getString(R.string.loading));
        loadingDialog.setCancelable(false);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);


        rvPosts = findViewById(R.id.post_list);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        apiInterface = RetrofitApiClient.getClient().create(IApiInterface.class);

        initRecycler();

        // If the read fails, feedDBList stays the empty list it was created as, so with a network
        // available the code falls through to onRefresh.
        try {
            feedDBList = FeedDB.listAll(FeedDB.class);
        } catch (SQLiteException ex) {
            Log.e("SQLiteException", "db error ==>> " + ex.getMessage());
            ex.printStackTrace();
        }

        // Three cases. Online with an empty database fetches the first page. Online with stored
        // rows shows those rows and fetches nothing. Offline shows the stored rows and an alert.
        if (MainUtils.isNetworkAvailable(mActivity)) {
            if (feedDBList.isEmpty()) {
                onRefresh();
            } else {
                /*show the stored feeds*/
                fetchOldFeeds();
            }
        } else {
            fetchOldFeeds();
            new AlertView(mActivity, getResources().getString(R.string.no_internet),
                    0);
            // removeLoadingFooter removes the last entry only when it is null, so real rows are
            // never dropped here.
            if (adapter.getItemCount() > 0)
                adapter.removeLoadingFooter();
        }
    }

    private void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvPosts.setLayoutManager(linearLayoutManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rvPosts.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        }
        adapter = new PostAdapter(mActivity, mActivity);
        rvPosts.setAdapter(adapter);
        rvPosts.setHasFixedSize(true);
        rvPosts.setContentDescription("rvPosts");
        // The listener gets the layout manager and reads the activity's flags through the two
        // overrides below. It calls loadMoreItems when more rows are wanted.
        rvPosts.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Nothing happens on the last page. Otherwise isLoading is set before the request
                // so that further scrolling does not start a second one, and a null footer row is
                // shown while loadNextPage runs. Offline, only a pending footer is removed.
                if (!isLastPage) {
                    if (MainUtils.isNetworkAvailable(mActivity)) {
                        isLoading = true;
                        adapter.addLoadingFooter();
                        isLoadMore = true;
                        loadNextPage();
                    } else {
                        adapter.removeLoadingFooter();
                    }
                }
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
    }

    /**
     * The stored rows are sorted newest first by their parsed creation time, then appended. The
     * adapter's add skips rows that are already shown.
     */
    private void fetchOldFeeds() {
        if (!feedDBList.isEmpty()) {
            /*sorting in descending order by published time in the list*/
            Collections.sort(feedDBList, (FeedDB feedA, FeedDB feedB) -> {
                Date dateA = MainUtils.toDate(feedA.getCreatedTime(), Constants.DATE_FORMAT);
                Date dateB = MainUtils.toDate(feedB.getCreatedTime(), Constants.DATE_FORMAT);
                if (dateB.getTime() == dateA.getTime()) {
                    return 0;
                } else {
                    // A negative result puts A first, so the later time comes first. For example,
                    // rows at 12:00 and 10:00 are listed with 12:00 on top.
                    return dateB.getTime() < dateA.getTime() ? -1 : 1;
                }
            });
            adapter.addAll(feedDBList);
        }
    }

    @Override
    public void onRefresh() {
        if (MainUtils.isNetworkAvailable(mActivity)) {
            swipeRefreshLayout.setRefreshing(true);
            if (!loadingDialog.isShowing()) loadingDialog.show();
            try {
                SugarRecord.deleteAll(FeedDB.class);
            } catch (SQLiteException ex) {
                Log.e("SQLiteException", "db error ==>> " + ex.getMessage());
                ex.printStackTrace();
            }
            feedDBList.clear();
            adapter.clearAll();
            loadFeed(token);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            new AlertView(mActivity, getResources().getString(R.string.no_internet),
                    0);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Fetches the first page with the given token and the fields from R.string.fields_query. A 400
     * whose error code equals Constants.OAUTH_ERROR gets a new token and calls this method again
     * with it, unless it is the token just refused.
     */
    private void loadFeed(String token) {
        // The show is guarded because onRefresh has usually shown the dialog already, and a retry
        // after a token refresh comes back through here.
        if (!loadingDialog.isShowing()) loadingDialog.show();
        Map<String, String> options = new HashMap<>();
        // Both values go to getFeedList as its options map.
        options.put("access_token", token);
        options.put("fields", fieldsQuery);
        apiInterface.getFeedList(options).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        FeedListResponse postListResponse =
                                gson.fromJson(response.body().string(), FeedListResponse.class);
                        // A non-empty next link is kept in the field and in FastSave, so a later
                        // launch can continue paging from it. A null or empty link marks the last
                        // page.
                        if (postListResponse.getPaging().getNext() != null && !postListResponse.getPaging().getNext().equals("")) {
                            nextUrl = postListResponse.getPaging().getNext();
                            FastSave.getInstance().saveString(Constants.NEXT_URL,
                                    nextUrl);
                            isLastPage = false;
                        } else isLastPage = true;
                        postList.clear();
                        postList = postListResponse.getData();
                        feedDBList.clear();
                        // Only posts with a non-empty message or a non-empty picture become rows.
                        // For example, an item with an empty message and a null picture is
                        // dropped.
                        for (Datum data : postList) {
                            if ((data.getMessage() != null && !data.getMessage().equals("")) || (data.getFullPicture() != null && !data.getFullPicture().equals(""))) {
                                FeedDB feedDB = new FeedDB(data.getId(), data.getMessage(),
                                        data.getFullPicture(), data.getCreatedTime(
                                        ), data.getPermalink_url());
                                // A row equal to one already in this page's batch is skipped.
                                if (!feedDBList.contains(feedDB)) {
                                    feedDBList.add(feedDB);
                                    SugarRecord.saveInTx(feedDBList);
                                }
                            }
                        }

                        // Appends the new rows after whatever the adapter already holds.
                        adapter.addAll(feedDBList);
                        isLoading = false;
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    } catch (IOException e) {
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        new AlertView(mActivity, getResources().getString(R.string.error_connecting),
                                0);
                        e.printStackTrace();
                    }
                } else {
                    // Only a 400 is examined for a token error; every other failing code goes to
                    // the else branch below.
                    if (response.code() == Constants.CODE_BAD_REQUEST) {
                        try {
                            ErrorResponse errorResponse = new Gson().fromJson(response.errorBody().string(),
                                    ErrorResponse.class);
                            if (errorResponse != null && errorResponse.getError() != null &&
                                    errorResponse.getError().getCode() != null && errorResponse.getError().getCode().equals(Constants.OAUTH_ERROR)) {
                                // The method returns without dismissing the dialog, which is
                                // handed to getTokens. A retry with a different token goes back
                                // through loadFeed, where showing the dialog is guarded.
                                new TokenFetcher(mActivity, new TokenFetcher.TaskCallbacks() {
                                    @Override
                                    public void onFetchSuccess(String newToken) {
                                        // The field is updated before the comparison, so later
                                        // refreshes use the newest token even when the retry is
                                        // skipped.
                                        MainActivity.this.token = newToken;
                                        // A token equal to the one just refused would be refused
                                        // again, so the load ends there.
                                        if (!newToken.equals(token)) {
                                            loadFeed(newToken);
                                        } else {
                                            if (loadingDialog.isShowing()) loadingDialog.dismiss();
                                            onFetchedError();
                                        }
                                    }

                                    @Override
                                    public void onFetchedError() {
                                        Toast.makeText(mActivity, getResources().getString(R.string.error_connecting), Toast.LENGTH_SHORT).show();
                                    }
                                }).getTokens(loadingDialog);
                                return;
                            }
                            // Any other 400, or one without a readable error, ends the load.
                            if (loadingDialog.isShowing()) loadingDialog.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    response.code() + "\n" + response.message(), Toast.LENGTH_LONG).show();
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            if (loadingDialog.isShowing()) loadingDialog.dismiss();
                            Toast.makeText(mActivity, getResources().getString(R.string.error_connecting), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The footer is cleared and isLastPage is restored while a next link is
                        // known, so the user can scroll to try again.
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        adapter.removeLoadingFooter();
                        if (!nextUrl.equals("")) isLastPage = false;
                        Toast.makeText(getApplicationContext(),
                                response.code() + "\n" + response.message(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                new AlertView(mActivity, getResources().getString(R.string.error_connecting),
                        0);
                adapter.removeLoadingFooter();
                if (!nextUrl.equals("")) isLastPage = false;
            }
        });

    }

    /**
     * Requests the page at nextUrl through getByUrl. Parsing and filtering match loadFeed, but a
     * 400 gets no token retry here.
     */
    private void loadNextPage() {
        apiInterface.getByUrl(nextUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call,
                                   @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        FeedListResponse postListResponse =
                                gson.fromJson(response.body().string(),
                                        FeedListResponse.class);
                        if (postListResponse.getPaging().getNext() != null && !postListResponse.getPaging().getNext().equals("")) {
                            nextUrl = postListResponse.getPaging().getNext();
                            FastSave.getInstance().saveString(Constants.NEXT_URL
                                    , nextUrl);
                            isLastPage = false;
                        } else isLastPage = true;

                        postList.clear();
                        postList = postListResponse.getData();
                        feedDBList.clear();
                        for (Datum data : postList) {
                            if ((data.getMessage() != null && !data.getMessage().equals("")) || (data.getFullPicture() != null && !data.getFullPicture().equals(""))) {
                                FeedDB feedDB = new FeedDB(data.getId(), data.getMessage(),
                                        data.getFullPicture(), data.getCreatedTime(
                                        ), data.getPermalink_url());
                                if (!feedDBList.contains(feedDB)) {
                                    feedDBList.add(feedDB);
                                    SugarRecord.saveInTx(feedDBList);
                                }
                            }
                        }

                        // removeLoadingFooter removes only a null last entry, so it must run
                        // before the new rows are appended. Once they are added, the footer is no
                        // longer last and would stay in the list.
                        adapter.removeLoadingFooter();
                        adapter.addAll(feedDBList);
                        isLoading = false;
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    } catch (IOException e) {
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        adapter.removeLoadingFooter();
                        // A body that cannot be read here is reported with the no-internet
                        // message.
                        new AlertView(mActivity, getResources().getString(R.string.no_internet),
                                0);
                        e.printStackTrace();
                    }
                } else {
                    // Any failing code ends this page request. The footer goes, and paging stays
                    // open while a next link is known.
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    adapter.removeLoadingFooter();
                    if (!nextUrl.equals("")) isLastPage = false;
                    Toast.makeText(getApplicationContext(),
                            response.code() + "\n" + response.message(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                new AlertView(mActivity, getResources().getString(R.string.error_connecting),
                        0);
                adapter.removeLoadingFooter();
                if (!nextUrl.equals("")) isLastPage = false;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with TypekitContextWrapper before it is attached, so this
        // activity works through the wrapped context.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
