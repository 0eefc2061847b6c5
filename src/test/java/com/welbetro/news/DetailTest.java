/*
 * Robolectric tests of the post detail screen: opening it from a feed row, filling the banner from
 * an album or from the stored picture, the error toasts, and the menu actions. openDetail saves
 * two FeedDB rows, starts a server through startServer when none is running, and launches
 * FeedDetailActivity with the post_id, link and date extras. It then waits until the loading
 * dialog closes, so every check runs after the screen's requests have finished.
 */
package com.welbetro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mzelzoghbi.zgallery.ZGalleryActivity;
import com.welbetro.news.model.feed.FeedDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends ServerTest {

    private static final String LINK = "https://www.facebook.com/ExampleNewsPage/posts/7";

    private FeedDetailActivity openDetail(String postId, String link) throws Exception {
        // A server is started only when none is running, so a second openDetail in the same test
        // keeps the data set through changeData.
        if (server == null) startServer(data -> { });
        // 1001_7 has text, a relative picture path and a link, while 1001_4 has no text and no
        // link, and the empty-text and cannot-share tests depend on that.
        new FeedDB("1001_7", "Town council opens the new bridge.", "/images/7a.png", "2026-12-12T09:30:00+0000", LINK).save();
        new FeedDB("1001_4", null, "http://127.0.0.1/images/4.png", "2026-12-09T11:45:00+0000", null).save();
        Intent intent = new Intent().putExtra("post_id", postId).putExtra("link", link).putExtra("date", "12 Dec 2026");
        FeedDetailActivity activity = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        waitUntil(() -> !activity.loadingDialog.isShowing());
        return activity;
    }

    @Test
    public void rowOpensDetailAndViewPostOpensLink() throws Exception {
        // Saved before the activity is built, so row 0 exists as soon as setup returns.
        new FeedDB("1001_7", "Town council opens the new bridge.", null, "2026-12-12T09:30:00+0000", LINK).save();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = row((RecyclerView) activity.findViewById(R.id.post_list), 0);

        row.findViewById(R.id.llParent).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001_7", detail.getStringExtra("post_id"));
        assertEquals(LINK, detail.getStringExtra("link"));
        assertEquals("12 Dec 2026", detail.getStringExtra("date"));
        // The detail screen enters with slide_in_from_right, and menuCopiesSharesAndViewsLink
        // checks the matching slide_in_from_left on the way back.
        assertEquals(R.anim.slide_in_from_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        row.findViewById(R.id.viewPost).performClick();
        // viewPost starts a VIEW of the stored link itself, not the detail screen.
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());

        goOffline();
        // Once offline, the same row tap starts nothing and raises the no_internet alert instead.
        row.findViewById(R.id.llParent).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(alertShown(activity, R.string.no_internet));
    }

    @Test
    public void albumFillsBannerAndGalleryWithItsImages() throws Exception {
        FeedDetailActivity activity = openDetail("1001_7", LINK);
        BGABanner banner = activity.findViewById(R.id.imageBanner);
        // This post gives three banner items. mAutoPlayAble, read by reflection, is true here and
        // false for the single image in postWithoutSubattachmentsShowsStoredPicture.
        assertEquals(3, banner.getItemCount());
        assertTrue(ReflectionHelpers.<Boolean>getField(banner, "mAutoPlayAble"));
        assertEquals("Town council opens the new bridge.", ((TextView) activity.findViewById(R.id.tvDetail)).getText().toString());
        // tvEmpty is hidden because this post has text.
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmpty).getVisibility());
        // The date extra is shown exactly as passed, with no reformatting.
        assertEquals("12 Dec 2026", ((TextView) activity.findViewById(R.id.tvDate)).getText().toString());

        activity.findViewById(R.id.ivView).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the activity's images list unchanged, under the images extra.
        assertEquals(activity.images, gallery.getStringArrayListExtra("images"));
    }

    @Test
    public void postWithoutSubattachmentsShowsStoredPicture() throws Exception {
        FeedDetailActivity activity = openDetail("1001_4", null);
        BGABanner banner = activity.findViewById(R.id.imageBanner);
        assertEquals(1, banner.getItemCount());
        // With no sub-attachments, the stored full picture is the only image, and it keeps its
        // absolute address.
        assertEquals("http://127.0.0.1/images/4.png", activity.images.get(0));
        assertFalse(ReflectionHelpers.<Boolean>getField(banner, "mAutoPlayAble"));
        // tvEmpty shows because 1001_4 has no message.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void detailErrorsEndLoadingWithMessage() throws Exception {
        // 1001_99 is not one of the saved posts, and the failure surfaces as a toast that starts
        // with 400.
        openDetail("1001_99", null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("400"));

        // Changes the running server's access_token and token_file data, so the next open meets a
        // refused token and ends with the error_connecting toast.
        changeData(data -> {
            data.addProperty("access_token", "renewed");
            data.addProperty("token_file", REFUSED_TOKEN_FILE);
        });
        FeedDetailActivity activity = openDetail("1001_7", LINK);
        assertEquals(activity.getString(R.string.error_connecting), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuCopiesSharesAndViewsLink() throws Exception {
        FeedDetailActivity activity = openDetail("1001_7", LINK);
        shadowOf(activity).clickMenuItem(R.id.menu_copy_clipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the link on the clipboard, and the alert check that follows expects
        // link_copied.
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(alertShown(activity, R.string.link_copied));

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share starts a chooser whose inner intent carries the link as EXTRA_TEXT.
        assertEquals(LINK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.menu_view_origin);
        assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Home finishes the screen and plays slide_in_from_left.
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_in_from_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void shareWithoutLinkSaysCannotShare() throws Exception {
        FeedDetailActivity activity = openDetail("1001_4", null);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // With a null link, share starts nothing and shows the cannot_share toast.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.cannot_share), ShadowToast.getTextOfLatestToast());
    }
}
