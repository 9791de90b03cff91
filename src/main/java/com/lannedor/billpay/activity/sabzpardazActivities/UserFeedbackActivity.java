/*
 * Shows the user's feedback conversation with replies and lets the user send a new message. Each
 * onResume reloads the whole conversation through getFeedBackList and enables or disables the
 * input based on ApiAccess.forceOnline; a successful sendFeedBack clears the input and calls
 * onResume to reload. Both network methods start a progress view, give an
 * ApiAccess.ApiAccessEvents callback to a new ApiFeedBack, and stop the progress in that callback
 * or on the early-return and exception paths. A TextWatcher enables the send button only while the
 * input holds text, and a REQUESTED_MESSAGE extra pre-fills the input.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.adapter.FeedBackMessageAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.models.SbFeedbackMessages;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiFeedBack;
import com.lannedor.billpay.utils.animation.MessageToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFeedbackActivity extends BaseActivity
{
    EditText edittetx_feedback;
    ImageView btn_continue;
    View emptyLayout;
    TextView emptyTitle;
    TextView emptySubTitle;
    RecyclerView recyclerView;
    FeedBackMessageAdapter feedBackMessageAdapter;
    LinearLayoutManager linearLayoutManager;
    String requestedMessage;
    /**
     * Intent extra key whose string value pre-fills the feedback input in ui_init.
     */
    public static final String REQUESTED_MESSAGE = "requested_message";
    TextView noNetAccess;

    @Override
    public void onStart()
    {
        // Set before super.onStart so the base class already sees this activity's tag when its
        // onStart runs.
        activityTAG = "UserFeedbackActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The list reloads on every resume, including the explicit call made after a successful
        // send.
        getFeedBackList(this);
        // forceOnline is passed false here but true in the network methods. When it returns true,
        // the input is disabled, given the inactive border, and the no-internet notice is shown.
        if (ApiAccess.forceOnline(this, 0, false))
        {
            edittetx_feedback.setEnabled(false);
            edittetx_feedback.setBackgroundResource(R.drawable.rectangle_border_deactive);
            noNetAccess.setVisibility(View.VISIBLE);
        }
        else
        {
            edittetx_feedback.setEnabled(true);
            edittetx_feedback.setBackgroundResource(R.drawable.rectangle_border);
            noNetAccess.setVisibility(View.GONE);
        }

    }


    @Override
    protected void ui_init()
    {
        // The base setup runs first; this screen then sets its own layout, locks the drawer closed
        // and hides the action bar's menu icon.
        super.ui_init();
        setContentView(R.layout.activity_feedback);

        setSelectedSlidingBarItem(menu_item_feedback);

        if (actionBar != null)
        {
            actionBar.setTitle(getString(R.string.feedback));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        edittetx_feedback = (EditText) findViewById(R.id.edittetx_feedback);
        edittetx_feedback.setTypeface(Static.Fonts.getfontMedium());
        // The watcher is attached before the pre-fill at the end of this method. Setting the
        // REQUESTED_MESSAGE text therefore fires it and re-enables the send button that is
        // disabled just before.
        edittetx_feedback.addTextChangedListener(textWatcher);
        btn_continue = (ImageView) findViewById(R.id.btn_continue);
        emptyLayout = findViewById(R.id.empty_layout);
        emptyTitle = (TextView) findViewById(R.id.empty_title);
        emptySubTitle = (TextView) findViewById(R.id.empty_subtitle);
        // Empty-state texts are set here directly in Persian, not taken from string resources.
        emptyTitle.setText("بازخوردی نداشته‌اید");
        emptySubTitle.setText("با بازخوردهای خود، ما را در توسعه سبزپرداز یاری نمائید");

        recyclerView = (RecyclerView) findViewWithId(R.id.recycleview);
        linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout puts adapter position 0 at the bottom; getFeedBackList fills the list
        // from the last JSON item backwards to suit it.
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        noNetAccess = (TextView) findViewById(R.id.no_internet_access);

        btn_continue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendFeedBack(UserFeedbackActivity.this, edittetx_feedback.getText().toString());
            }
        });
        // The button starts grey and disabled; the TextWatcher switches it once the input holds
        // text.
        btn_continue.setImageResource(R.mipmap.ic_send_gray_36dp);
        btn_continue.setEnabled(false);

        if (getIntent() != null)
        {
            if (getIntent().hasExtra(REQUESTED_MESSAGE))
            {
                requestedMessage = getIntent().getExtras().getString(REQUESTED_MESSAGE);
                edittetx_feedback.setText(requestedMessage);
            }
        }
    }


    /**
     * Sends text as a new comment. If forceOnline returns true, the progress view stops and
     * nothing is sent. On success a toast shows the server message, the input is cleared (which
     * greys the button through the watcher), and onResume reloads the list. On failure an error
     * dialog shows the message. Exceptions thrown while starting the call are caught, and a
     * try_again toast is shown instead.
     */
    public void sendFeedBack(final Context context, String text)
    {
        final BaseActivity activity = new BaseActivity()
        {
            @Override
            public BaseActivity getContext()
            {
                return super.getContext();
            }

            @Override
            public BaseActivity getActivity()
            {
                return super.getActivity();
            }
        };

        startProgress(layoutProgressBar);

        try
        {
            if (ApiAccess.forceOnline(this, 0, true))
            {
                stopProgress(layoutProgressBar);
                return;
            }

            final ApiFeedBack apiFeedBack = new ApiFeedBack(context);
            apiFeedBack.setApiAccessEvents(new ApiAccess.ApiAccessEvents()
            {
                @Override
                public void Result(int resultCode, String message, Object data)
                {
                    activity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success)
                    {
                        (new MessageToast(context, message)).show(0);
                        activity.stopProgress(layoutProgressBar);
                        edittetx_feedback.setText("");
                        onResume();
                    }
                    else
                    {
                        String title = context.getResources().getString(R.string.error);
                        MaterialMessageDialog messageDialog = new MaterialMessageDialog(context, title, message, true);
                        messageDialog.show();
                        activity.stopProgress(layoutProgressBar);

                    }
                }
            });
            // The outcome arrives later in the Result callback above, and the progress view stays
            // visible until then.
            apiFeedBack.SendComment(text);
        } catch (Exception ex)
        {
            stopProgress(layoutProgressBar);
            (new MessageToast(context, context.getString(R.string.try_again))).show(0);
        }

    }


    /**
     * Loads the whole conversation and replaces the adapter. On success the callback data must be
     * UTF-8 bytes of a JSON object whose data array holds items with content, date and type keys.
     */
    public void getFeedBackList(final Context context)
    {
        final BaseActivity activity = new BaseActivity()
        {
            @Override
            public BaseActivity getContext()
            {
                return super.getContext();
            }

            @Override
            public BaseActivity getActivity()
            {
                return super.getActivity();
            }
        };

        startProgress(layoutProgressBar);

        try
        {
            if (ApiAccess.forceOnline(this, 0, true))
            {
                stopProgress(layoutProgressBar);
                return;
            }

            final ApiFeedBack apiFeedBack = new ApiFeedBack(context);
            apiFeedBack.setApiAccessEvents(new ApiAccess.ApiAccessEvents()
            {
                @Override
                public void Result(int resultCode, String message, Object data)
                {
                    activity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success)
                    {
                        String response = null;
                        byte[] response2 = (byte[]) data;
                        try
                        {
                            response = new String(response2, "UTF-8");

                            ArrayList<SbFeedbackMessages> mList = new ArrayList<>();
                            // The cast requires data to be a JSON array. Another shape, a missing
                            // key or a bad date falls to the inner catch, which only prints the
                            // trace and leaves the shown list and empty state unchanged.
                            JSONArray jsonArray = (JSONArray) new JSONObject(response).get("data");
                            // An empty array skips creating an adapter, so any earlier adapter
                            // stays attached and only the empty layout below is made visible.
                            if (jsonArray.length() > 0)
                            {
                                // Walks from the last item to the first. A JSON array [a, b, c]
                                // becomes mList [c, b, a], and with the reversed layout c is drawn
                                // at the bottom and a at the top.
                                for (int i = jsonArray.length() - 1; i >= 0; i--) // for reverse
                                {
                                    SbFeedbackMessages sbFeedbackMessages = new SbFeedbackMessages();
                                    sbFeedbackMessages.setBodyText(((JSONObject) jsonArray.get(i)).get("content").toString());
                                    // Dates must match yyyy-MM-dd HH:mm:ss. Locale.US makes
                                    // parsing independent of the device locale, and a mismatch
                                    // throws into the inner catch.
                                    SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                    sbFeedbackMessages.setBodyDate(sdfInput.parse(((JSONObject) jsonArray.get(i)).get("date").toString()));
                                    // Only a type equal to the admin role's enum name marks a
                                    // reply as admin; any other value is shown as the user's own
                                    // message.
                                    if (((JSONObject) jsonArray.get(i)).get("type").toString().equals(Building.UserRole.admin.name())) // feedback type: user or admin
                                        sbFeedbackMessages.setType(SbFeedbackMessages.FeedBackMsgType.admin);
                                    else
                                        sbFeedbackMessages.setType(SbFeedbackMessages.FeedBackMsgType.user);

                                    mList.add(sbFeedbackMessages);

                                }
                                feedBackMessageAdapter = new FeedBackMessageAdapter(UserFeedbackActivity.this, mList);
                                recyclerView.setAdapter(feedBackMessageAdapter);
                                try
                                {
                                    recyclerView.scrollToPosition(mList.size());
                                } catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }

                            }

                            // Zero parsed items show the empty state; one or more hide it.
                            emptyLayout.setVisibility(mList.size() > 0 ? View.GONE : View.VISIBLE);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    else
                    {
                        (new MessageToast(context, message)).show(0);
                        activity.stopProgress(layoutProgressBar);

                    }
                }
            });
            apiFeedBack.getFeedBackList();
        } catch (Exception ex)
        {
            stopProgress(layoutProgressBar);
            (new MessageToast(context, context.getString(R.string.try_again))).show(0);
        }

    }

    /**
     * Fires on every edit, including the pre-fill from the intent and the clear after a send. Any
     * length above zero enables sending, whitespace included.
     */
    TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            if (edittetx_feedback.getText().length() > 0)
            {
                btn_continue.setImageResource(R.mipmap.ic_send_green_36dp);
                btn_continue.setEnabled(true);
            }
            else
            {
                btn_continue.setImageResource(R.mipmap.ic_send_gray_36dp);
                btn_continue.setEnabled(false);

            }

        }

        @Override
        public void afterTextChanged(Editable editable)
        {

        }
    };

}
