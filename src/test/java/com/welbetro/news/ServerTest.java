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
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the stubs/ Graph API server on a copy of the shipped data file, which a test may change
 * first, and points the app at it.
 */
public abstract class ServerTest {

    /**
     * A token file whose token the server refuses.
     */
    protected static final String REFUSED_TOKEN_FILE =
            "{\"data\":[{\"app_version\":1,\"force_update\":false,\"fb_access_token\":\"refused\"}]}";

    protected GraphServer server;
    private Path dataFile;

    protected void startServer(Consumer<JsonObject> change) throws Exception {
        dataFile = Files.createTempFile("graph", ".json");
        Files.copy(Paths.get("stubs/data/graph.json"), dataFile, StandardCopyOption.REPLACE_EXISTING);
        changeData(change);
        server = new GraphServer(dataFile);
        System.setProperty(RetrofitApiClient.SERVER_PROPERTY, server.start());
    }

    /**
     * Changes the data the running server answers from.
     */
    protected void changeData(Consumer<JsonObject> change) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        Files.write(dataFile, data.toString().getBytes(StandardCharsets.UTF_8));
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
