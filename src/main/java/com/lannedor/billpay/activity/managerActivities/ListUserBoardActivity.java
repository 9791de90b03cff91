/*
 * Shows a building's notice board for one unit as a paged list fetched from the server, with a
 * bottom sheet for reading one notice in full. ui_init wires the views and listeners, onResume and
 * pull-to-refresh reload page 1, and the "more" link asks for the next page held in startNumer.
 * getBuildingBoardFromServer parses each JSON page into BuildingBoard objects in the shared
 * boardList, rebuilds the adapter and toggles the empty view. Tapping a row fills the sheet from
 * boardList at that position and calls changeBoardSeen; the back key closes the sheet before
 * leaving the screen.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingBoardListAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiBoard;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.CustomSnackBar;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListUserBoardActivity extends BaseActivity {
    protected RecyclerView mRecyclerView;
    protected BuildingBoardListAdapter mAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View bg, description_layout, emptyLayout, loading;
    BottomSheetBehavior bottomSheetBehaviorDescription;
    MergedUnit thisMergedUnit;
    TextView longDescription, longTitle, longDate, empty_title, more;
    ImageView longIcon;
    FloatingActionButton fab;
    CustomSnackBar customSnackBar;
    /**
     * Holds the notices across pages and is replaced by a new list whenever page 1 arrives, so the
     * row positions the click listener receives index into it directly.
     */
    List<BuildingBoard> boardList;
    /**
     * Last page requested through the "more" link; it is reset to 1 whenever page 1 loads, so the
     * next tap asks for page 2.
     */
    int startNumer = 1;

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_user_board_list);
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.setTitle(getResources().getString(R.string.board));
        }
        // The unit is looked up from the "unit_id" long extra, and getExtras() is dereferenced
        // directly, so callers must supply that extra.
        thisMergedUnit = MergedUnit.get(
                getIntent().getExtras().getLong("unit_id"));
        if (thisMergedUnit == null)
            finish();

        customSnackBar = (CustomSnackBar) findViewById(R.id.snackbar_layout);
        longDescription = (TextView) findViewById(R.id.description);
        longTitle = (TextView) findViewById(R.id.long_title);
        longDate = (TextView) findViewById(R.id.long_date);
        longIcon = (ImageView) findViewById(R.id.long_icon);
        more = (TextView) findViewById(R.id.more);
        loading = findViewById(R.id.loading);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button starts hidden; its listener opens NewBoardActivity with the unit's building
        // id under "this_building".
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(
                        getActivity(), NewBoardActivity.class)
                        .putExtra("this_building", thisMergedUnit.buildingId));
            }
        });
        emptyLayout = findViewById(R.id.empty_layout);
        empty_title = (TextView) findViewById(R.id.empty_title);

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from page 1, which clears boardList and resets startNumer once the
                // response arrives.
                getBuildingBoardFromServer(thisMergedUnit.buildingId, getContext(), 1);
                // Stops the swipe spinner at once rather than on the response; the separate
                // loading view covers the request itself.
                refreshItems();
            }
        });

        bg = findViewById(R.id.bg);
        description_layout = findViewById(R.id.description_layout);
        // The description sheet starts hidden; bg is a layer shown while the sheet slides and
        // hidden again once the sheet reports STATE_HIDDEN.
        bottomSheetBehaviorDescription = BottomSheetBehavior.from(description_layout);
        bottomSheetBehaviorDescription.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorDescription.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    bg.setVisibility(View.GONE);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the layer closes the sheet, and the sheet callback then hides the layer.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehaviorDescription.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes boardList directly, which holds because the adapter is always
                // built from that same list.
                longDescription.setText(boardList.get(position).getDescription());
                longTitle.setText(boardList.get(position).getTitle());
                longDate.setText(TimeUtil.getShamsidate(boardList.get(position).getDate(), true));
                longIcon.setImageResource(boardList.get(position).getType().getImage());
                MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehaviorDescription);
                // Reports the notice as seen each time it is opened, including notices opened
                // before.
                changeBoardSeen(ListUserBoardActivity.this, boardList.get(position), thisMergedUnit);
            }
        }));

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start is the page number: each tap moves it on to the next page, 2, 3, … Because
                // start is no longer 1, the new items are appended.
                startNumer += 1;
                getBuildingBoardFromServer(thisMergedUnit.buildingId, getContext(), startNumer);
            }
        });
    }

    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so after another activity finishes the list is
        // rebuilt from page 1 and pages added through "more" are dropped.
        getBuildingBoardFromServer(thisMergedUnit.buildingId, getContext(), 1);
    }

    /**
     * Loads one page of notices; start 1 begins a fresh list and higher values append. The loading
     * view is shown first and hidden on each exit: offline abort, any server result, or an
     * exception while setting up the request.
     */
    private void getBuildingBoardFromServer(Long id, final Context context, final int start) {
        startProgress(loading);
        try {
            // When forceOnline returns true the request is abandoned before any call to the
            // server.
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(loading);
                return;
            }
            ApiBoard mApiPayment = new ApiBoard(context);
            mApiPayment.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String messageId, Object result) {

                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // The reset happens on the response, not the request, so the old list
                        // stays on screen until page 1 actually arrives.
                        if (start == 1) {
                            boardList = new ArrayList<>();
                            startNumer = 1;
                        }
                        try {
                            // The response is raw bytes decoded as UTF-8; the body is decoded and
                            // parsed twice, once for is_continue and once for data.
                            String num = (new JSONObject(new String((byte[]) (byte[]) result,
                                    "UTF-8"))).getString("is_continue");
                            // is_continue is compared as the text "true", so the "more" link shows
                            // only when the server reports further pages.
                            more.setVisibility(num.equals("true") ? View.VISIBLE : View.GONE);
                            JSONArray jsonArray = (JSONArray) (new JSONObject(new String((byte[]) (byte[]) result,
                                    "UTF-8"))).get("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = (JSONObject) jsonArray.get(i);
                                BuildingBoard board = new BuildingBoard();
                                board.setSpId(item.getLong("id"));
                                board.setTitle(item.getString("title"));
                                // message is read with get and String.valueOf, so any JSON value
                                // becomes its text form, and a JSON null becomes the text "null".
                                board.setDescription(String.valueOf(item.get("message")));
                                // created_at must be year-month-day, a space, then 24-hour time
                                // with seconds; on a ParseException no date is set here, but the
                                // notice is still added.
                                SimpleDateFormat dateFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                try {
                                    Date date = new Date();
                                    date = dateFormat.parse(((JSONObject) jsonArray.get(i)).get("created_at").toString());
                                    board.setDate(date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Only "1" and "0" set the status; any other value leaves it as
                                // the new BuildingBoard had it.
                                switch (String.valueOf(item.get("status"))) {
                                    case "1":
                                        board.setStatus(true);
                                        break;
                                    case "0":
                                        board.setStatus(false);
                                        break;
                                }
                                // Unknown type strings fall back to other, so every notice still
                                // gets a type whose image the sheet can show.
                                switch (String.valueOf(item.get("type"))) {
                                    case "message":
                                        board.setType(BuildingBoard.BoardType.message);
                                        break;
                                    case "bill_payment":
                                        board.setType(BuildingBoard.BoardType.bill_payment);
                                        break;
                                    case "building_cost":
                                        board.setType(BuildingBoard.BoardType.building_cost);
                                        break;
                                    case "installment":
                                        board.setType(BuildingBoard.BoardType.installment);
                                        break;
                                    case "debt":
                                        board.setType(BuildingBoard.BoardType.debt);
                                        break;
                                    case "other":
                                        board.setType(BuildingBoard.BoardType.other);
                                        break;
                                    default:
                                        board.setType(BuildingBoard.BoardType.other);
                                        break;
                                }
                                boardList.add(board);
                            }
                            // A new adapter over the whole list is set on every page, so after
                            // "more" the list is redrawn with the new rows at the end.
                            mAdapter = new BuildingBoardListAdapter(getContext(), boardList,
                                    R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager,
                                    layoutProgressBar, null, false);
                            mRecyclerView.setAdapter(mAdapter);
                            emptyLayout.setVisibility(boardList.size() > 0 ? View.GONE : View.VISIBLE);
                            mRecyclerView.setVisibility(boardList.size() > 0 ? View.VISIBLE : View.GONE);
                            // The empty message is set whether or not the list is empty; it is
                            // only seen when emptyLayout is visible.
                            empty_title.setText(getResources().getString(R.string.no_board_message));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The error text comes from the messageId that the API layer returns.
                        MessageToast toast = new MessageToast(context, messageId);
                        toast.show(0);
                    }
                    stopProgress(loading);
                }
            });
            mApiPayment.getBuildingBoard(id, start);
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request end here with a generic
            // try-again message.
            stopProgress(loading);
            MessageToast toast = new MessageToast(context, context.getString(R.string.try_again));
            toast.show(0);
        }
    }

    /**
     * Reports one notice as seen for this unit, by the notice's server id and the unit's
     * spMergedUnitId. The offline check passes false as its last flag, and any failure, including
     * exceptions, is silent; only success is logged.
     */
    public void changeBoardSeen(final Context context, final BuildingBoard building, final MergedUnit thisMergedUnit) {

        try {
            if (ApiAccess.forceOnline(context, 0, false))
                return;
            ApiBoard mApiPayment = new ApiBoard(context);
            mApiPayment.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String messageId, Object result) {
                    stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success)
                        Log.d("board", "seen");
                }
            });
            mApiPayment.changeBoardSeen(building.getSpId(), thisMergedUnit.spMergedUnitId);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open description sheet; only when the sheet is already hidden does
        // the activity handle back normally.
        if (bottomSheetBehaviorDescription.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehaviorDescription.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }
}
