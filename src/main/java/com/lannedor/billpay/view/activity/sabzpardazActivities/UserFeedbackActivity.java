/*
 * Shows a feedback conversation with the server and lets the user send new feedback. ui_init
 * builds the views and attaches a text watcher that enables the send button only while the input
 * is non-empty. Every onResume reloads the message list and enables or disables the input based on
 * ApiAccess.forceOnline. The send button posts the typed text through sendFeedBack, which on
 * success clears the input and calls onResume again so the list reloads. Both network methods
 * start the shared BaseActivity progress bar first and stop it on the early return and in each
 * callback branch.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.SbFeedbackMessages;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.adapter.FeedBackMessageAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserFeedbackActivity extends BaseActivity {

    View emptyLayout;
    TextView emptyTitle, emptySubTitle;

    EditText edittetx_feedback;
    ImageView btn_continue;

    RecyclerView recyclerView;
    FeedBackMessageAdapter feedBackMessageAdapter;
    LinearLayoutManager linearLayoutManager;
    TextView noNetAccess;
    /**
     * Intent extra key; UserPointsActivity puts a prefilled message under it.
     */
    public static final String REQUESTED_MESSAGE = "requested_message";
    /**
     * Text passed in through the REQUESTED_MESSAGE extra; ui_init copies it into the input, and
     * through the watcher that also enables the send button.
     */
    String requestedMessage;
    @Override
    public void onStart() {
        activityTAG="UserFeedbackActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the whole list on every resume, and also after a successful send, because
        // sendFeedBack calls onResume directly.
        getFeedBackList(this);

        // When forceOnline returns true, typing is blocked, the border switches to the inactive
        // drawable and the noNetAccess view is shown; otherwise the reverse.
        if(!ApiAccess.forceOnline(this,0,false)) {
            edittetx_feedback.setEnabled(true);
            edittetx_feedback.setBackgroundResource(R.drawable.rectangle_border);
            noNetAccess.setVisibility(View.GONE);
        }else {
            edittetx_feedback.setEnabled(false);
            edittetx_feedback.setBackgroundResource(R.drawable.rectangle_border_deactive);
            noNetAccess.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_feedback);

        setSelectedSlidingBarItem(menu_item_feedback);

        if (actionBar!=null) {
            actionBar.setTitle(getString(R.string.feedback));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        edittetx_feedback = findViewById(R.id.edittetx_feedback);
        edittetx_feedback.setTypeface(Static.Fonts.getfontMedium());
        // The watcher is attached before the prefilled text is set further down, so that setText
        // fires it and the button state follows the initial text.
        edittetx_feedback.addTextChangedListener(textWatcher);

        btn_continue = findViewById(R.id.btn_continue);

        emptyLayout = findViewById(R.id.empty_layout);
        emptyTitle = findViewById(R.id.empty_title);
        emptySubTitle = findViewById(R.id.empty_subtitle);

        // Fixed empty-state texts, shown through emptyLayout when the server returns no messages.
        emptyTitle.setText("بازخوردی نداشته‌اید");
        emptySubTitle.setText("با بازخوردهای خود، ما را در توسعه سبزپرداز یاری نمائید");

        recyclerView = (RecyclerView) findViewWithId(R.id.recycleview);
        linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout puts adapter position 0 at the bottom; together with the reversed fill
        // order in getFeedBackList, the server array is shown top to bottom in its own order.
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        noNetAccess = findViewById(R.id.no_internet_access);

        final UserFeedbackActivity activity=this;
        btn_continue.setOnClickListener(view -> activity.sendFeedBack(activity, edittetx_feedback.getText().toString()));

        btn_continue.setImageResource(R.mipmap.ic_send_gray_36dp);
        // Starts disabled with the gray icon; this must run before the setText below, otherwise it
        // would override the enabled state the watcher sets for a prefilled message.
        btn_continue.setEnabled(false);

        if(getIntent()!=null&&getIntent().hasExtra(REQUESTED_MESSAGE)){
            requestedMessage=getIntent().getExtras().getString(REQUESTED_MESSAGE);
            edittetx_feedback.setText(requestedMessage);

        }
    }

    /**
     * Sends the text together with the app version name. On a successful response the server's msg
     * is shown as a toast, the input is cleared, which through the watcher disables the button
     * again, and onResume reloads the list. If msg cannot be read, the toast is skipped but the
     * clearing and the reload still happen. On an error response a dialog shows the error body's
     * msg, or try_again when it cannot be read.
     */
    public void sendFeedBack(final Context context, String feedbackString) {

        BaseActivity.startProgress(BaseActivity.layoutProgressBar);

        if(ApiAccess.forceOnline(this,0,true)){
            BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
            return;
        }
        Call<Object> sendFeedbackCall;
        sendFeedbackCall = RetrofitClient.getApiService(getContext()).sendFeedback(feedbackString, Utils.getVersionName(context));

        sendFeedbackCall.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                if (response.isSuccessful()&&response.body()!=null) {
                    try {
                        // The untyped body is serialized back to JSON with CustomGson and reparsed
                        // with org.json so that the msg field can be read by key.
                        String msg = new JSONObject(CustomGson.getGson().toJson(response.body())).get("msg").toString();

                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BaseActivity.stopProgress(layoutProgressBar);
                    edittetx_feedback.setText("");

                    onResume();
                } else {
                    String errorMessage;

                    try {
                        String errorBody = response.errorBody().string();
                        // The cast throws ClassCastException if msg is not a string; the broad
                        // catch turns that, a missing error body or bad JSON into the generic
                        // try_again text.
                        errorMessage = (String) new JSONObject(errorBody).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, errorMessage, true).show();

                    BaseActivity.stopProgress(layoutProgressBar);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

                BaseActivity.stopProgress(layoutProgressBar);

                String errorMessage = context.getString(R.string.try_again);
                new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
            }
        });
    }


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field's current text rather than s; any character, spaces included,
            // enables sending.
            if (edittetx_feedback.getText().length() > 0) {
                btn_continue.setImageResource(R.mipmap.ic_send_green_36dp);
                btn_continue.setEnabled(true);
            } else {
                btn_continue.setImageResource(R.mipmap.ic_send_gray_36dp);
                btn_continue.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Fetches the message list for this app version and builds a new adapter on each successful
     * load instead of updating the old one.
     */
    public void getFeedBackList(Context context) {

        BaseActivity.startProgress(BaseActivity.layoutProgressBar);

        if(ApiAccess.forceOnline(this,0,true)){
            BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
            return;
        }
        Call<Object> getFeedBackCall = RetrofitClient.getApiService(context).getFeedbackList(Utils.getVersionName(context));

        getFeedBackCall.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Progress is stopped first, so it also ends when the parsing below throws.
                BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
                if (response.isSuccessful()&&response.body()!=null) {
                    try {
                        ArrayList<SbFeedbackMessages> feedBackMessages = new ArrayList<>();
                        JSONArray array = (JSONArray) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                        if (array.length()>0) {
                            // Fills the list from the last array element to the first: for [A, B,
                            // C] the list is [C, B, A], and the reversed layout then draws A at
                            // the top and C at the bottom.
                            for (int i=array.length()-1; i>=0;i--) {
                                SbFeedbackMessages messages=new SbFeedbackMessages();
                                messages.setBodyText(((JSONObject) array.get(i)).get("content").toString());
                                // Dates must match yyyy-MM-dd HH:mm:ss. A ParseException, like a
                                // missing content, date or type key, is caught by the outer catch,
                                // which leaves the old adapter and the empty-state view unchanged.
                                messages.setBodyDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(((JSONObject) array.get(i)).get("date").toString()));
                                // Only a type equal to the admin role name is marked admin; any
                                // other value becomes a user message.
                                if (((JSONObject) array.get(i)).get("type").toString().equals(Building.UserRole.admin.name()))
                                    messages.setType(SbFeedbackMessages.FeedBackMsgType.admin);
                                else
                                    messages.setType(SbFeedbackMessages.FeedBackMsgType.user);
                                feedBackMessages.add(messages);
                            }

                            feedBackMessageAdapter=new FeedBackMessageAdapter(UserFeedbackActivity.this, feedBackMessages);
                            recyclerView.setAdapter(feedBackMessageAdapter);
                            try {
                                // Scrolls to size, one past the last index, toward the highest
                                // positions, which the reversed layout places at the top; any
                                // exception here is only logged.
                                recyclerView.scrollToPosition(feedBackMessages.size());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Shows the empty-state layout only when the parsed list is empty; an
                        // empty array also skips the adapter step, so any previous adapter stays
                        // in place.
                        emptyLayout.setVisibility(feedBackMessages.size()>0 ? View.GONE : View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    String errorMessage;
                    try {
                        String errorBody = response.errorBody().string();
                        errorMessage = (String) new JSONObject(errorBody).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(R.string.try_again);
                    }
                    // Unlike sendFeedBack, errors here are shown as a toast rather than a dialog.
                    new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);


                    BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(BaseActivity.layoutProgressBar);

                String errorMessage = context.getString(R.string.try_again);
                new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
            }
        });
    }

}
