/*
 * Shows one building board notice with its title, its description and a Shamsi-formatted date.
 * When the notice has a known read state, a tick icon is also shown, and tapping it fetches
 * per-unit read statuses from the server. The constructor fills views created in ui_init right
 * after super, so it relies on ui_init having run during construction. getBuildingBoardStatus runs
 * a Retrofit request, rebuilds the body as org.json objects, maps each entry to a ReadUserBoard
 * and opens DialogBoardReadUserList with them. Failures and empty results end in a short
 * MessageToast instead.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.models.ReadUserBoard;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogBoardDescription extends MaterialBaseDialog {

    BuildingBoard buildingBoard;
    TextView description, date;
    ImageView read_tik;
    ReadUserBoard.ReadStatus readStatus;

    public DialogBoardDescription(Context context, Object object,ReadUserBoard.ReadStatus readStatus) {
        super(context, object);
        buildingBoard = (BuildingBoard) object;
        description.setText(buildingBoard.getDescription());
        title.setText(buildingBoard.getTitle());
        date.setText(TimeUtil.getShamsidate(buildingBoard.getDate()));
        this.readStatus = readStatus;

        // The tick shows only for a non-null status other than archive and unknown. For example,
        // recive_and_view shows it and null hides it.
        if (this.readStatus != null && !this.readStatus.equals(ReadUserBoard.ReadStatus.archive) && !this.readStatus.equals(ReadUserBoard.ReadStatus.unknown))
            read_tik.setVisibility(View.VISIBLE);
        else read_tik.setVisibility(View.GONE);

        read_tik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBuildingBoardStatus(context, buildingBoard);
            }
        });
    }


    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.board_description_layout);
        description = findViewById(R.id.description);
        date = findViewById(R.id.date);
        read_tik = findViewById(R.id.read_tik);
        // The whole button row is hidden, so no OK or cancel button is visible. The OK listener
        // below matters only if that row is shown again.
        getButtonsLayout().setVisibility(View.GONE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void setObject() {

    }

    private void getBuildingBoardStatus(final Context context, BuildingBoard buildingBoard) {
        BaseActivity.startProgress(BaseActivity.layoutProgressBar);
        // When forceOnline returns true the request is skipped, so the spinner started just above
        // is stopped here. Every later path also stops it, in onResponse or onFailure.
        if (ApiAccess.forceOnline(context, 0, true)) {

            BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).getBoardStatusList(buildingBoard.getSpId()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(BaseActivity.layoutProgressBar);

                if (response.isSuccessful() && response.body() != null) {
                    String msg;
                    ArrayList<ReadUserBoard> readUserBoardArrayList = new ArrayList<>();
                    try {
                        // The body arrives as a generic Object, so it is serialized back to JSON
                        // with CustomGson and reparsed to reach the "data" array.
                        JSONObject jObj = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONArray jsonArray = (JSONArray) jObj.get("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                ReadUserBoard readUserBoard = new ReadUserBoard();
                                // unit_id is resolved to a local BuildingUnits record through
                                // BuildingUnits.get.
                                readUserBoard.setBuildingUnits(BuildingUnits.get(jsonObject.getLong("unit_id")));
                                // A status string other than these three sets no status here, yet
                                // the entry is still added to the list.
                                switch (jsonObject.getString("status")) {
                                    case "not_recive":
                                        readUserBoard.setReadStatus(ReadUserBoard.ReadStatus.not_recive);
                                        break;
                                    case "recive_and_not_view":
                                        readUserBoard.setReadStatus(ReadUserBoard.ReadStatus.recive_and_not_view);
                                        break;
                                    case "recive_and_view":
                                        readUserBoard.setReadStatus(ReadUserBoard.ReadStatus.recive_and_view);
                                        break;
                                }
                                readUserBoardArrayList.add(readUserBoard);
                            }
                            // The list dialog gets the board title as its own title.
                            new DialogBoardReadUserList(context, readUserBoardArrayList, buildingBoard.getTitle()).show();
                        } else {
                            msg = context.getResources().getString(R.string.board_no_history);
                            new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                } else {
                    String msg;
                    try {
                        // For error responses the server message is read from the "msg" field of
                        // the JSON error body. Any problem reading it, such as a null body,
                        // invalid JSON or a missing key, falls back to the generic try-again text.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        msg = (String) jObjError.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network-level failures get the same generic message.
                BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);

            }
        });


    }
}
