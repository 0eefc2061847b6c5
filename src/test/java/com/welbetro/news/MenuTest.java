/*
 * Robolectric tests of the main screen's menu and title bar: the About dialog and its cover
 * refresh, the rate and share-app actions, and the toolbar hiding as the list scrolls. launch runs
 * before each test, saving one post with no picture and no link and building MainActivity through
 * a kept controller, so one test can destroy the activity. clickAndOpened clicks a dialog button
 * and returns the started intent's action and data joined by a space.
 */
package com.welbetro.news;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welbetro.news.model.feed.FeedDB;
import com.welbetro.news.util.FastSave;
import com.welbetro.news.widget.LTitleBehavior;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ServerTest {

    private static final String STORE = "details?id=com.welbetro.news";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        new FeedDB("1001_7", "Town council opens the new bridge.", null, "2026-12-12T09:30:00+0000", null).save();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String clickAndOpened(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return opened.getAction() + " " + opened.getDataString();
    }

    @Test
    public void aboutDialogShowsPageAndRefreshesCover() throws Exception {
        startServer(data -> { });
        FastSave.getInstance().saveString("ACCESS_TOKEN", "expired");
        // An expired token and an old cover address are saved first, and opening About fetches a
        // new token and replaces the cached cover.
        FastSave.getInstance().saveString("cover_photo_url", "http://127.0.0.1/cached.png");
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        Dialog about = ShadowDialog.getLatestDialog();
        // The version and page text are present as soon as the dialog opens, before the cover
        // arrives.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tvInfo)).getText().toString().contains("Facebook"));
        assertTrue(((TextView) about.findViewById(R.id.copyrights)).getText().toString().startsWith("©"));

        waitUntil(() -> FastSave.getInstance().getString("cover_photo_url").endsWith("/images/cover.png"));
        assertEquals("stub-page-token", FastSave.getInstance().getString("ACCESS_TOKEN"));

        // There is no web button, and each of the other buttons opens its page, chat, mail or dial
        // intent.
        assertEquals(View.GONE, about.findViewById(R.id.fabWeb).getVisibility());
        assertEquals(Intent.ACTION_VIEW + " https://www.facebook.com/examplepage", clickAndOpened(about, R.id.fabFacebook));
        assertEquals(Intent.ACTION_VIEW + " https://m.me/examplepage", clickAndOpened(about, R.id.fabMessenger));
        assertEquals(Intent.ACTION_VIEW + " mailto:contact@mail.example", clickAndOpened(about, R.id.fabMail));
        assertEquals(Intent.ACTION_DIAL + " tel:0123456789", clickAndOpened(about, R.id.fabPhone));
        about.findViewById(R.id.btnDismiss).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void coverArrivingAfterActivityIsGoneIsOnlyCached() throws Exception {
        startServer(data -> { });
        FastSave.getInstance().saveString("ACCESS_TOKEN", "stub-page-token");
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        // The activity is destroyed before the cover arrives, and the cover address is still
        // saved.
        controller.pause().stop().destroy();
        waitUntil(() -> FastSave.getInstance().getString("cover_photo_url") != null);
    }

    @Test
    public void aboutAsksForTokenOnceWhenFetchedTokenIsRefused() throws Exception {
        startServer(data -> data.addProperty("token_file", REFUSED_TOKEN_FILE));
        FastSave.getInstance().saveString("ACCESS_TOKEN", "expired");
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        // Waits for two token requests, then idles the main looper ten times over about half a
        // second to confirm no third request follows.
        waitUntil(() -> server.tokenRequests() == 2);
        for (int wait = 0; wait < 10; wait++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(2, server.tokenRequests());
    }

    @Test
    public void rateOpensStoreAndLaterCloses() {
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.rlHeader).getVisibility());
        assertEquals("Later", ((TextView) rate.findViewById(R.id.negativeBtn)).getText().toString());
        // The positive button opens the store app link and closes the dialog.
        assertEquals(Intent.ACTION_VIEW + " market://" + STORE, clickAndOpened(rate, R.id.positiveBtn));
        assertFalse(rate.isShowing());

        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        Dialog later = ShadowDialog.getLatestDialog();
        later.findViewById(R.id.negativeBtn).performClick();
        assertFalse(later.isShowing());
        // Later closes the dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareAppSendsStoreLink() {
        shadowOf(activity).clickMenuItem(R.id.share_app);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text ends with the app's store id.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
    }

    @Test
    public void titleBarHidesOnScrollDownAndShowsOnScrollUp() {
        View toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's behavior is an LTitleBehavior, which the test drives through nested scroll
        // calls on the list.
        assertTrue(((CoordinatorLayout.LayoutParams) toolbar.getLayoutParams()).getBehavior() instanceof LTitleBehavior);
        RecyclerView list = activity.findViewById(R.id.post_list);

        list.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        list.dispatchNestedPreScroll(0, 40, new int[2], null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A pre-scroll of +40 hides the bar, and after one second of animation its translationY
        // equals minus its height.
        assertEquals(-toolbar.getHeight(), toolbar.getTranslationY(), 0.1);
        // A height above 0 shows the check above compared a real shift, not 0 with 0.
        assertTrue(toolbar.getHeight() > 0);

        list.dispatchNestedPreScroll(0, -40, new int[2], null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A pre-scroll of -40 brings the bar back to 0.
        assertEquals(0, toolbar.getTranslationY(), 0.1);
    }
}
