/*
 * Shows one BuildingBoard notice with its description, title and Shamsi date, plus a tick icon
 * that loads each unit's read status from the server. Tapping the tick starts the shared
 * BaseActivity progress bar and asks ApiBoard for the status list. The JSON reply is parsed into
 * ReadUserBoard rows, which are shown in DialogBoardReadUserList; when there are no rows or the
 * request fails, a toast is shown instead. The progress bar is stopped on the early offline
 * return, on a setup error and at the end of the result callback.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.models.ReadUserBoard;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiBoard;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.animation.MessageToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogBoardDescription extends MaterialBaseDialog {

	TextView description, date;
	BuildingBoard buildingBoard;
	ReadUserBoard.ReadStatus readStatus;
	ImageView read_tik;

	public DialogBoardDescription(Context context, Object item, ReadUserBoard.ReadStatus status) {
		super(context, item);
		// item must be a BuildingBoard; any other type throws ClassCastException here.
		buildingBoard = (BuildingBoard) item;
		description.setText(buildingBoard.getDescription());
		title.setText(buildingBoard.getTitle());
		date.setText(TimeUtil.getShamsidate(buildingBoard.getDate()));
		readStatus = status;
		// A null, archive or unknown status hides the tick, so only boards with a concrete
		// delivery state can open the read list.
		if (readStatus == null || readStatus.equals(ReadUserBoard.ReadStatus.archive) || readStatus.equals(ReadUserBoard.ReadStatus.unknown))
			read_tik.setVisibility(View.GONE);
		else
			read_tik.setVisibility(View.VISIBLE);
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
		getButtonsLayout().setVisibility(View.GONE);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	private void getBuildingBoardStatus(Context context, BuildingBoard buildingBoard) {
		BaseActivity.startProgress(BaseActivity.layoutProgressBar);
		try {
			// When forceOnline returns true the request is skipped, and the progress bar started
			// above is stopped before returning.
			if (ApiAccess.forceOnline(context, 0, true)) {
				BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
				return;
			}
			ApiBoard apiBoard = new ApiBoard(context);
			apiBoard.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
				@Override
				public void Result(int type, String message, Object object) {
					if (type == ApiAccess.ResultCode_Success) {
						ArrayList<ReadUserBoard> userBoardArrayList = new ArrayList<>();
						try {
							// The reply arrives as raw bytes, is decoded as UTF-8, and its "data"
							// member must be a JSON array. For example,
							// {"data":[{"unit_id":7,"status":"recive_and_view"}]} yields one row
							// for unit 7 marked recive_and_view.
							JSONArray jsonArray = (JSONArray) new JSONObject(new String((byte[]) object, "UTF-8")).get("data");
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = (JSONObject) jsonArray.get(i);
									ReadUserBoard readUserBoard = new ReadUserBoard();
									readUserBoard.setBuildingUnits(BuildingUnits.get(jsonObject.getLong("unit_id")));
									String status = jsonObject.getString("status");
									// A status string outside these three cases leaves the row's
									// status unset by this switch, but the row is still added to
									// the list.
									switch (status) {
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
									userBoardArrayList.add(readUserBoard);
								}
								new DialogBoardReadUserList(context, userBoardArrayList, buildingBoard.getTitle()).show();
							}else {
								new MessageToast(context, context.getResources().getString(R.string.board_no_history)).show(Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else
						new MessageToast(context, message).show(Toast.LENGTH_SHORT);
					// This runs after success, after empty data and after handled parse errors, so
					// the shared progress bar is released once the callback finishes.
					BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
				}
			});
			apiBoard.getBoardStatusList(buildingBoard.getSpId());
		} catch (Exception e) {
			BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
			new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void setObject() {

	}
}
