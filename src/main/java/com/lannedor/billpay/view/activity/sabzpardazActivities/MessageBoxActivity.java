/*
 * Shows the message inbox, a list of locally stored MessageBox rows with pull-to-refresh. Each
 * onResume reloads the list from the local store. A swipe fetches all messages from the server,
 * stores each one through createOrUpdate and replaces the shown list with the fetched set.
 * onResume and the refresh callback rely on the views found in ui_init.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.MessageBox;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.adapter.MessageBoxAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MessageBoxActivity extends BaseActivity {
    protected MessageBoxAdapter mAdapter;
    List<MessageBox> list = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    TextView noActivityText, noNetAccess;


    @Override
    public void onStart() {
        // Assigned before super.onStart(), so the tag is already set when the base onStart runs.
        activityTAG = "MessageBoxActivity";
        super.onStart();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isMain = false;
        handleBackKey = false;
    }
    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_history_log);

        if (actionBar != null) {
            actionBar.setTitle(this.getResources().getString(R.string.messages_box));
            //hide add and menu buttons
            actionBar.getAdd().setVisibility(View.GONE);
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        // The drawer stays closed on this screen and cannot be swiped open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mRecyclerView = (RecyclerView) findViewWithId(R.id.list);
        noActivityText = (TextView) findViewWithId(R.id.not_activity);
        noActivityText.setText(this.getResources().getString(R.string.no_messages_inbox));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
        noNetAccess = (TextView) findViewById(R.id.no_internet_access);
        noNetAccess.setText(this.getResources().getString(R.string.connect_to_net));

        // Pull-to-refresh is the only path that contacts the server; resuming reads local data
        // only.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMessagesFromServer(MessageBoxActivity.this);
            }
        });


    }

    /**
     * Does no reloading of its own; it only stops the refresh spinner.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Shows the rows from MessageBox.all() back to front and builds a fresh adapter on each call.
     * The empty-state text is visible only when there are no rows.
     */
    private void getMessages() {
        list = MessageBox.all();
        Collections.reverse(list);
        mAdapter = new MessageBoxAdapter(this, list);
        mRecyclerView.setAdapter(mAdapter);
        noActivityText.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A true result from forceOnline(this, 0, false) is treated as having no network. It shows
        // the connect warning here and skips the request in getMessagesFromServer.
        noNetAccess.setVisibility(ApiAccess.forceOnline(this, 0, false) ? View.VISIBLE : View.GONE);

        // Runs on every resume, so returning to the screen re-reads the local store and replaces
        // any list fetched earlier.
        getMessages();
    }

    public void getMessagesFromServer(final Context context) {
        try {
            // With no network, it stops the spinner and leaves the shown list untouched.
            if (ApiAccess.forceOnline(context, 0, false)) {
                onItemsLoadComplete();
                return;
            }
            RetrofitClient.getApiService(context).getAllMessageBox().enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // The list is rebuilt only from this response, so local rows the server
                        // omits are not shown until the next onResume.
                        list = new ArrayList<>();
                        try {
                            // The messages are under "data" in the response body.
                            JSONObject jsonObject = new JSONObject(CustomGson.getGson().toJson(response.body()));
                            JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                MessageBox messageBox = new MessageBox();
                                long id = object.getLong("id");
                                String messageText = object.getString("message");
                                String title = object.getString("title");
                                String url = object.getString("url");
                                String imageUrl = object.getString("image");
                                // The flag is true only when the field's string form is exactly
                                // "true"; any other value, such as "1", gives false.
                                boolean is_web_view = (object.getString("is_web_view").equals("true"));
                                messageBox.setId(id);
                                messageBox.setMessage(messageText);
                                messageBox.setTitle(title);
                                messageBox.setUrl(url);
                                messageBox.setImageUrl(imageUrl);
                                messageBox.setIswebView(is_web_view);
                                // Each message is saved or updated locally, and the record
                                // returned by the store is the one displayed. A missing field
                                // makes a getter throw JSONException and ends the loop, but
                                // messages parsed before it are still shown.
                                MessageBox tmp = MessageBox.createOrUpdate(messageBox);
                                list.add(tmp);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reversed as in getMessages, so the server's order is shown back to
                        // front.
                        Collections.reverse(list);
                        mAdapter = new MessageBoxAdapter(MessageBoxActivity.this, list);
                        mRecyclerView.setAdapter(mAdapter);
                        refreshItems();
                        noActivityText.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
                    } else {
                        refreshItems();
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Like any other unsuccessful answer, this leaves the list as it is.
                    refreshItems();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or queuing the request are only logged.
            e.printStackTrace();
        }
    }
}
