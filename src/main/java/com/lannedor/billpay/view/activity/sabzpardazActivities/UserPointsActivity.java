/*
 * Shows the user's point total, animates an arc to the point percentage and lists point details,
 * all fetched by one request. ui_init lays out the screen and calls getUserPoint, whose callback
 * parses the response and fills the views. The report button opens UserFeedbackActivity with the
 * points_report string prefilled under REQUESTED_MESSAGE.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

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
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.PointDetail;
import com.lannedor.billpay.models.UserPoint;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.adapter.UserPointDetailAdapter;
import com.lannedor.billpay.view.material_components.CircleArcProgress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserPointsActivity extends BaseActivity {

    TextView point;
    CircleArcProgress pointArc;
    Button reportBtn;
    RecyclerView recyclerView;

    @Override
    public void onStart() {
        activityTAG="UserPointsActivity";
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
        setContentView(R.layout.activity_user_points);

        setSelectedSlidingBarItem(null);

        if (actionBar!=null) {
            actionBar.getTitleView().setText(getResources().getString(R.string.user_point));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        point=findViewById(R.id.point);
        pointArc=findViewById(R.id.point_arc);
        reportBtn=findViewById(R.id.report_btn);

        recyclerView=findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // This class loads the points only from ui_init.
        getUserPoint(this);

        final UserPointsActivity activity=this;
        reportBtn.setOnClickListener(view -> activity.report());

    }

    /**
     * Reads data.point_all, data.point_percent and data.details from the response. Progress starts
     * before the forceOnline check and is stopped on the early return, at the start of onResponse
     * and in onFailure. A non-success response or a network failure only stops the progress and
     * shows no message.
     */
    public void getUserPoint(final Context context){

        BaseActivity.startProgress(BaseActivity.layoutProgressBar);

        if(ApiAccess.forceOnline(context,0,false)){
            BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
            return;
        }

        Call<Object> getUserPointCall = RetrofitClient.getApiService(context).getUserPoints();

        getUserPointCall.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
                if (response.isSuccessful()&&response.body()!=null) {
                    try {
                        JSONObject object = (JSONObject) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                        UserPoint userPoint=new UserPoint();
                        // Both values are kept as strings. point_percent must be a whole-number
                        // string because it goes through Integer.parseInt; any other value
                        // ends parsing in the catch below.
                        userPoint.setPoint(object.getString("point_all"));
                        userPoint.setPointPercent(object.getString("point_percent"));

                        ArrayList<PointDetail> details = new ArrayList<>();
                        // details is read with getString, which returns the array's JSON text, and
                        // that text is reparsed into a JSONArray; each element must carry all four
                        // text keys, or parsing ends in the catch.
                        JSONArray detailsArray = new JSONArray(object.getString("details"));
                        for (int i=0; i < detailsArray.length(); i++){
                            JSONObject jsonObject = (JSONObject) detailsArray.get(i);
                            PointDetail pointDetail=new PointDetail();
                            pointDetail.setText_description(jsonObject.getString("text_description"));
                            pointDetail.setText_point(jsonObject.getString("text_point"));
                            pointDetail.setText_result(jsonObject.getString("text_result"));
                            pointDetail.setText_title(jsonObject.getString("text_title"));
                            details.add(pointDetail);
                        }
                        userPoint.setDetails(details);

                        // The total is shown before the percent is parsed, so a bad point_percent
                        // leaves the total visible but skips both the arc and the list.
                        point.setText(userPoint.getPoint());

                        pointArc.setFinishedStrokeColor(getResources().getColor(R.color.actionbar_color));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // Animates the arc's progress property from 0 to the percent over 1000
                            // ms, slowing toward the end; for a point_percent of "75" it runs from
                            // 0 to 75.
                            final ObjectAnimator animation = ObjectAnimator.ofInt(pointArc, "progress", 0, Integer.parseInt(userPoint.getPointPercent()));
                            animation.setDuration(1000);
                            animation.setInterpolator(new DecelerateInterpolator());
                            animation.start();
                        } else {
                            pointArc.setProgress(Integer.parseInt(userPoint.getPointPercent()));
                        }

                        // The adapter is created only after both parsing steps succeed, so any
                        // parse error leaves the list empty.
                        UserPointDetailAdapter adapter=new UserPointDetailAdapter(UserPointsActivity.this, userPoint.getDetails());
                        recyclerView.setAdapter(adapter);

                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(BaseActivity.layoutProgressBar);

            }
        });
    }

    /**
     * Opens the feedback screen with the points_report string as its prefilled text;
     * UserFeedbackActivity puts that text into its input, which enables its send button.
     */
    private void report(){
        Intent intent=new Intent(this,UserFeedbackActivity.class);
        intent.putExtra(UserFeedbackActivity.REQUESTED_MESSAGE,getResources().getString(R.string.points_report));
        startActivity(intent);
    }
}
