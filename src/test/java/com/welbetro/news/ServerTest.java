package com.welbetro.news;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welbetro.news.retrofit.RetrofitApiClient;

import graphstub.GraphServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the stubs/ Graph API server on a copy of the shipped data file, which a test may change
 * first, and points the app at it.
 */
public abstract class ServerTest {

    protected GraphServer server;

    protected void startServer(Consumer<JsonObject> change) throws Exception {
        JsonObject data = JsonParser.parseString(new String(
                Files.readAllBytes(Paths.get("stubs/data/graph.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        Path file = Files.createTempFile("graph", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server = new GraphServer(file);
        System.setProperty(RetrofitApiClient.SERVER_PROPERTY, server.start());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Lets the main looper run until the condition holds, as the app would while it waits.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int wait = 0; wait < 200 && !condition.getAsBoolean(); wait++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /**
     * Whether an AlertView with the text is on the activity.
     */
    protected static boolean alertShown(Activity activity, int text) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(activity.getString(text))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The row at the position, bound as the list binds it.
     */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
