package com.welbetro.news;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welbetro.news.retrofit.RetrofitApiClient;

import graphstub.GraphServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would: the stubs/ Graph API server on the shipped data file, then
 * MainActivity under Robolectric with the app's own Application, manifest and resources, pointed at
 * that server. Prints the rows the feed list shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GraphServer server = new GraphServer(Paths.get("stubs/data/graph.json"));
        System.setProperty(RetrofitApiClient.SERVER_PROPERTY, server.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.post_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int wait = 0; wait < 200 && adapter.getItemCount() == 0; wait++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        System.out.println(activity.getTitle() + ": " + adapter.getItemCount() + " posts");
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(row, position);
            TextView date = row.itemView.findViewById(R.id.date);
            TextView text = row.itemView.findViewById(R.id.details);
            System.out.println("- " + date.getText() + " | " + text.getText());
        }
        server.stop();
    }
}
