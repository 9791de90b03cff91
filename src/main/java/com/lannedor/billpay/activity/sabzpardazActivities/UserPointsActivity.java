/*
 * Shows a point total, a percentage arc and a list of point details fetched from the dashboard
 * API, plus a button that opens a feedback screen with a points-report message. ui_init finds the
 * views and then starts the fetch right away. The asynchronous callback fills the text, animates
 * the arc and attaches the list adapter, so those views must be found before getUserPoint runs.
 * The progress overlay goes up before the request and comes down when the request is skipped,
 * fails to start, or returns a result.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.adapter.UserPointDetailAdapter;
import com.lannedor.billpay.material_components.CircleArcProgress;
import com.lannedor.billpay.models.PointDetail;
import com.lannedor.billpay.models.UserPoint;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiDashboard;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPointsActivity extends BaseActivity {
    TextView point;
    CircleArcProgress pointArc;
    Button reportBtn;
    RecyclerView recyclerView;

    @Override
    public void onStart() {
        // Set before super.onStart so the tag is already in place when the base class's onStart
        // runs.
        activityTAG = "UserPointsActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are assigned after super.onCreate returns, so anything the base class reads during
        // its own onCreate still sees the earlier values.
        isMain = false;
        handleBackKey = false;

    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_user_points);

        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getResources().getString(R.string.user_point));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        // The drawer is locked closed so the side menu cannot be opened on this screen, which
        // matches the hidden menu icon.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        point = (TextView) findViewById(R.id.point);
        pointArc = (CircleArcProgress) findViewById(R.id.point_arc);
        reportBtn = (Button) findViewById(R.id.report_btn);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The fetch starts only after every view above is found, because its callback writes to
        // point, pointArc and recyclerView.
        getUserPoint(this);


        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    public void getUserPoint(Context context) {

        startProgress(layoutProgressBar);
        try {
            // When forceOnline returns true the request is abandoned, and the spinner started
            // above is stopped so it does not stay up.
            if (ApiAccess.forceOnline(context, 0, false)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiDashboard apiDashboard = new ApiDashboard(context);
            apiDashboard.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object result) {
                    stopProgress(layoutProgressBar);

                    // A non-success result does nothing beyond hiding the spinner, so the screen
                    // keeps its layout defaults.
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        try {
                            // The result is raw bytes decoded as UTF-8. The payload must be an
                            // object with a "data" object holding point_all, point_percent and
                            // details; a missing key throws JSONException, which is caught below.
                            JSONObject jsonObject = new JSONObject(new String((byte[]) result, "UTF-8"));
                            JSONObject data = (JSONObject) jsonObject.get("data");

                            UserPoint userPoint = new UserPoint();
                            userPoint.setPoint(data.getString("point_all"));
                            userPoint.setPointPercent(data.getString("point_percent"));

                            ArrayList<PointDetail> details = new ArrayList<>();
                            // details is read with getString and parsed again, which works whether
                            // the server sends a real array or a string of array text. An empty
                            // array gives an empty list.
                            JSONArray pointDetails = new JSONArray(data.getString("details"));
                            for (int i = 0; i < pointDetails.length(); i++) {
                                JSONObject detailJSON = (JSONObject) pointDetails.get(i);
                                PointDetail detail = new PointDetail();

                                detail.setText_description(detailJSON.getString("text_description"));
                                detail.setText_point(detailJSON.getString("text_point"));
                                detail.setText_result(detailJSON.getString("text_result"));
                                detail.setText_title(detailJSON.getString("text_title"));
                                details.add(detail);
                            }
                            userPoint.setDetails(details);

                            // The total is set before the percentage is parsed, so a bad
                            // percentage still leaves the total shown but skips the arc and the
                            // list.
                            point.setText(userPoint.getPoint());


                            pointArc.setFinishedStrokeColor(getResources().getColor(R.color.actionbar_color));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // The percentage must be a plain integer string: "75" animates
                                // progress from 0 to 75 over one second, slowing toward the end,
                                // while "75.5" throws NumberFormatException into the catch. The
                                // "progress" property resolves to the arc's setProgress(int).
                                ObjectAnimator animation = ObjectAnimator.ofInt(pointArc, "progress", 0, Integer.parseInt(userPoint.getPointPercent()));
                                animation.setDuration(1000); //in milliseconds
                                animation.setInterpolator(new DecelerateInterpolator());
                                animation.start();
                            } else {
                                pointArc.setProgress(Integer.parseInt(userPoint.getPointPercent()));
                            }


                            UserPointDetailAdapter adapter = new UserPointDetailAdapter(UserPointsActivity.this, userPoint.getDetails());
                            recyclerView.setAdapter(adapter);

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            apiDashboard.getUserPoint();
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
        }

    }


    /**
     * Opens the feedback screen, passing the points-report string under the extra key
     * requested_message.
     */
    private void report() {
        Intent i = new Intent(this, UserFeedbackActivity.class);
        i.putExtra("requested_message", getResources().getString(R.string.points_report));
        startActivity(i);
    }
}
