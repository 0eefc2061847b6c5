/*
 * Robolectric tests of the main feed screen against the server from ServerTest: the first launch
 * with its token fetch, storing and showing rows, the cache, offline use, refresh, paging by next
 * links, the error paths, and the update prompt driven by the token file. launch builds
 * MainActivity and keeps its list, storedIds reads the FeedDB table in the order listAll returns,
 * shownIds reads the text of each row of view type 0, and store saves a row whose message equals
 * its id, so shownIds yields ids.
 */
package com.welbetro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welbetro.news.model.feed.FeedDB;
import com.welbetro.news.util.FastSave;

import si.gallevel.fuzzydateformatter.FuzzyDateTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest extends ServerTest {

    private MainActivity activity;
    private RecyclerView list;

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.post_list);
    }

    private static List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        for (FeedDB row : FeedDB.listAll(FeedDB.class)) {
            ids.add(row.getFeedId());
        }
        return ids;
    }

    private List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Only view type 0 counts, so other rows, such as the footer shown while a page loads,
            // are skipped.
            if (list.getAdapter().getItemViewType(position) == 0) ids.add(((TextView) row(list, position).findViewById(R.id.details)).getText().toString());
        }
        return ids;
    }

    private static void store(String id, String createdTime) {
        // No picture is stored, so these rows show no image area.
        new FeedDB(id, id, null, createdTime, "https://www.facebook.com/ExampleNewsPage/posts/" + id).save();
    }

    @Test
    public void feedStartFetchesTokenStoresPostsAndShowsRows() throws Exception {
        startServer(data -> { });
        launch();
        // Right after setup, before any response has arrived, the latest dialog is a progress
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // Waits for at least the two first-page posts that have text or a picture.
        waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        // The token from the token file is saved under ACCESS_TOKEN.
        assertEquals("stub-page-token", FastSave.getInstance().getString("ACCESS_TOKEN"));
        assertTrue(storedIds().containsAll(Arrays.asList("1001_7", "1001_6")));
        assertFalse("a post with neither text nor picture is dropped", storedIds().contains("1001_5"));
        // The first page's next link is kept under next_url, and it carries the fetched token.
        assertTrue(FastSave.getInstance().getString("next_url").contains("/ExampleNewsPage/feed?access_token=stub-page-token"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View first = row(list, 0);
        // Dates show as relative time, for example 3 days ago or 1 day ago.
        assertTrue(((TextView) first.findViewById(R.id.date)).getText().toString().matches("\\d+ days? ago"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.rlImage).getVisibility());
        assertEquals("View post", ((TextView) first.findViewById(R.id.viewPost)).getText().toString());
        String longText = ((TextView) row(list, 1).findViewById(R.id.details)).getText().toString();
        assertTrue(longText.endsWith("... Read More"));
        // Long messages are cut to 160 characters and followed by the 13 characters of ... Read
        // More, so the shown text is 160 + 13 = 173 characters long.
        assertEquals(160 + "... Read More".length(), longText.length());
        // Row 1 has no picture, so its image area is gone.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.rlImage).getVisibility());
    }

    @Test
    public void storedRowsShowNewestFirstWithoutRequest() throws Exception {
        startServer(data -> { });
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        // Uses today's noon, or yesterday's when noon has not come yet, so the noon and morning
        // rows lie in the past on the same day.
        if (noon.getTimeInMillis() > System.currentTimeMillis()) noon.add(Calendar.DATE, -1);
        // Only the local date of that noon is formatted, and each stored time then appends a clock
        // time and +0000 to it.
        String day = new SimpleDateFormat("yyyy-MM-dd'T'", Locale.ENGLISH).format(noon.getTime());
        store("old", "2026-12-01T09:00:00+0000");
        store("morning", day + "08:00:00+0000");
        store("noon", day + "12:00:00+0000");
        launch();
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // Rows appear newest first by created time, not in save order, even though old was saved
        // first.
        assertEquals(Arrays.asList("noon", "morning", "old"), shownIds());
        assertEquals(FuzzyDateTimeFormatter.getTimeAgo(activity, noon.getTime()),
                ((TextView) row(list, 0).findViewById(R.id.date)).getText().toString());
        // No fetch ran, so the table still holds exactly the three saved rows and no progress
        // dialog was ever shown.
        assertEquals(3, storedIds().size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsStoredRowsAndNoInternet() throws Exception {
        startServer(data -> { });
        store("old", "2026-12-01T09:00:00+0000");
        // Going offline before launch leaves the screen with only the cached row and the
        // no_internet alert.
        goOffline();
        launch();
        assertEquals(Arrays.asList("old"), shownIds());
        assertTrue(alertShown(activity, R.string.no_internet));
    }

    @Test
    public void refreshWipesStoreAndLoadsFirstPage() throws Exception {
        startServer(data -> { });
        store("old", "2026-12-01T09:00:00+0000");
        launch();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Refresh clears the table and loads the first page again, so old disappears from both the
        // store and the list.
        waitUntil(() -> storedIds().contains("1001_7"));
        assertFalse(storedIds().contains("old"));
        assertFalse(shownIds().contains("old"));

        goOffline();
        // An offline refresh only raises the alert and keeps the stored rows.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertTrue(alertShown(activity, R.string.no_internet));
        assertTrue(storedIds().contains("1001_7"));
    }

    private void scrollToEnd() throws InterruptedException {
        // Moves the list to its last row, then waits once through waitUntil with a condition that
        // is already true.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil(() -> true);
    }

    @Test
    public void pagingFollowsNextUrlUntilLastPage() throws Exception {
        startServer(data -> { });
        launch();
        waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        // Scrolls at most 100 times, stopping once six rows show, and each scroll to the last row
        // can trigger the request for the next page.
        for (int scroll = 0; scroll < 100 && list.getAdapter().getItemCount() < 6; scroll++) {
            scrollToEnd();
        }
        waitUntil(() -> storedIds().size() == 6 && list.getAdapter().getItemCount() == 6);
        // The stored next_url then ends with after=6.
        assertTrue(FastSave.getInstance().getString("next_url").endsWith("after=6"));
        // Rows are stored in page order, so the sixth stored row is 1001_1.
        assertEquals("1001_1", storedIds().get(5));

        scrollToEnd();
        assertEquals("a page with no next link ends paging", 6, list.getAdapter().getItemCount());
    }

    @Test
    public void firstPageErrorEndsLoading() throws Exception {
        // Changes the server's page to OtherPage, so the request for ExampleNewsPage fails. The
        // dialog closes, and a toast starting with 400 appears.
        startServer(data -> data.addProperty("page", "OtherPage"));
        launch();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("400"));
    }

    @Test
    public void pagingErrorRemovesFooter() throws Exception {
        startServer(data -> { });
        launch();
        // Waits until the first page is in and no footer row is last, so the row count has
        // settled.
        waitUntil(() -> FastSave.getInstance().getString("next_url") != null);
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 0);
        int rows = list.getAdapter().getItemCount();
        // With the server stopped, the next page request fails, and the footer added for it must
        // be removed again, leaving the count unchanged.
        server.stop();
        scrollToEnd();
        waitUntil(() -> alertShown(activity, R.string.error_connecting));
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    private static Dialog updateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress dialog may be the latest one, so only a dialog of another type counts as
        // the update prompt.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    @Test
    public void forcedUpdateShowsOnlyUpdateAndStops() throws Exception {
        startServer(data -> {
            data.addProperty("app_version", 2);
            data.addProperty("force_update", true);
        });
        launch();
        waitUntil(() -> updateDialog() != null);
        // A forced update shows only the Update button.
        assertEquals(View.GONE, updateDialog().findViewById(R.id.negativeBtn).getVisibility());
        assertEquals("Update", ((TextView) updateDialog().findViewById(R.id.positiveBtn)).getText().toString());
        waitUntil(() -> true);
        // Loading stops at the prompt: no rows load and no token is stored.
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(FastSave.getInstance().getString("ACCESS_TOKEN"));
    }

    @Test
    public void upToDateInstallGetsNoUpdatePrompt() throws Exception {
        startServer(data -> data.addProperty("app_version", 2));
        // The installed versionCode matches app_version 2, so no prompt appears.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.welbetro.news").versionCode = 2;
        launch();
        waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        assertNull(updateDialog());
    }

    @Test
    public void optionalUpdateShowsCancelAndGoesOn() throws Exception {
        startServer(data -> data.addProperty("app_version", 2));
        launch();
        waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        // An optional update shows Cancel, loading goes on, and the token is stored.
        assertEquals(View.VISIBLE, updateDialog().findViewById(R.id.negativeBtn).getVisibility());
        assertEquals("Cancel", ((TextView) updateDialog().findViewById(R.id.negativeBtn)).getText().toString());
        assertEquals("stub-page-token", FastSave.getInstance().getString("ACCESS_TOKEN"));
    }

    @Test
    public void emptyTokenShowsCannotAccessToken() throws Exception {
        startServer(data -> data.addProperty("access_token", ""));
        // Saved before launch to prove that an empty fetched token does not overwrite it.
        FastSave.getInstance().saveString("ACCESS_TOKEN", "expired");
        store("old", "2026-12-01T09:00:00+0000");
        launch();
        // Refresh forces a token request even though a cached row exists.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> alertShown(activity, R.string.cannot_access_token));
        assertEquals("expired", FastSave.getInstance().getString("ACCESS_TOKEN"));
    }

    @Test
    public void unusableTokenFileEndsLoadingWithMessage() throws Exception {
        // Three unusable token files: an empty data list, an empty body and non-JSON text. Each
        // must end loading with cannot_access_token and a closed dialog.
        for (String file : Arrays.asList("{\"data\":[]}", "", "<html>")) {
            startServer(data -> data.addProperty("token_file", file));
            launch();
            waitUntil(() -> alertShown(activity, R.string.cannot_access_token));
            assertFalse(file, ShadowDialog.getLatestDialog().isShowing());
            // Stops this server so the next round can start a fresh one.
            server.stop();
        }
    }

    @Test
    public void refusedFetchedTokenIsNotRetriedAgain() throws Exception {
        startServer(data -> data.addProperty("token_file", REFUSED_TOKEN_FILE));
        launch();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.error_connecting), ShadowToast.getTextOfLatestToast());
        // The token is fetched exactly twice and then loading stops with error_connecting, rather
        // than fetching again.
        assertEquals(2, server.tokenRequests());
    }
}
