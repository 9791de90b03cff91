/*
 * Shows the notice-board messages of the building that the unit passed as "unit_id" belongs to,
 * fetched page by page from the server, and lets the user open one message in a bottom sheet.
 * Every resume, swipe refresh or response for page 1 rebuilds boardList from scratch; the "more"
 * button asks for later pages, whose items are appended to that same list.
 * getBuildingBoardFromServer owns boardList, startNumer and the adapter, and the item-click
 * handler reads boardList by position. Opening a message also reports it as seen through
 * changeBoardSeen.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingBoardListAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.widget.CustomSnackBar;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListUserBoardActivity extends BaseActivity {

    View loading;
    protected RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    protected BuildingBoardListAdapter mAdapter;
    /**
     * Resolved once in ui_init; its buildingId selects the board to fetch, and its spMergedUnitId
     * identifies the unit when a message is reported as seen.
     */
    MergedUnit thisMergedUnit;
    View emptyLayout;
    TextView empty_title;


    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_user_board_list);

        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.setTitle(getResources().getString(R.string.board));
        }
        // Bundle.getLong returns 0 when the "unit_id" extra is absent, so the lookup then runs
        // with id 0.
        thisMergedUnit = MergedUnit.get(getIntent().getExtras().getLong("unit_id"));
        if (thisMergedUnit == null) {
            finish();
        }
        customSnackBar = findViewById(R.id.snackbar_layout);
        longDescription = findViewById(R.id.description);
        longTitle = findViewById(R.id.long_title);
        longDate = findViewById(R.id.long_date);
        longIcon = findViewById(R.id.long_icon);
        more = findViewById(R.id.more);
        loading = findViewById(R.id.loading);

        fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        // The new-board screen receives the building id under the "this_building" key; the FAB is
        // hidden just above and nothing in this class makes it visible again.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newBoard = new Intent(getActivity(), NewBoardActivity.class);
                newBoard.putExtra("this_building", thisMergedUnit.buildingId);
                startActivity(newBoard);
            }
        });


        emptyLayout = findViewById(R.id.empty_layout);
        empty_title = findViewById(R.id.empty_title);

        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout = findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 clears boardList and the page counter when its response arrives, so a
                // pull-to-refresh restarts paging.
                getBuildingBoardFromServer(thisMergedUnit.buildingId, getContext(), 1);
                // This stops the swipe spinner at once rather than when the response arrives; the
                // loading view shows progress for the request itself.
                refreshItems();
            }
        });
        bg = findViewById(R.id.bg);
        description_layout = findViewById(R.id.description_layout);
        bottomSheetBehaviorDescription = BottomSheetBehavior.from(description_layout);

        // The sheet starts hidden. The dimming view bg appears while the sheet slides and
        // disappears once the sheet is hidden, so bg is visible only while the sheet is up or
        // moving.
        bottomSheetBehaviorDescription.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehaviorDescription.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);
            }
        });
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the dimmed background dismisses the sheet, which in turn hides bg
                // through the callback above.
                bottomSheetBehaviorDescription.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes boardList, the list the current adapter was built over, so
                // the sheet shows the tapped row's title, text, Shamsi date and type icon.
                longDescription.setText(boardList.get(position).getDescription());
                longTitle.setText(boardList.get(position).getTitle());
                longDate.setText(TimeUtil.getShamsidate(boardList.get(position).getDate(), true));
                longIcon.setImageResource(boardList.get(position).getType().getImage());

                // The sheet is filled before it is opened, so it never shows the previous
                // message's text.
                MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehaviorDescription);
                // A seen report is sent on every tap, including messages opened before. The local
                // BuildingBoard is not changed here.
                changeBoardSeen(ListUserBoardActivity.this, boardList.get(position), thisMergedUnit);
            }
        }));

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start is the page number: each tap asks for the next page, 2, 3, … Only a request
                // with start 1 resets the list and the counter when its response arrives.
                startNumer = startNumer + 1;
                getBuildingBoardFromServer(thisMergedUnit.buildingId, getContext(), startNumer);
            }
        });
    }

    /**
     * Number of the last page requested. The "more" button increments it, and it is set back to 1
     * only when a page-1 response is handled.
     */
    int startNumer = 1;

    /**
     * Called right after the refresh request is queued, so the spinner stops without waiting for
     * the server.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Runs on first show and on every return to this screen, for example after NewBoardActivity
     * closes. Each time the list is reloaded from page 1 and earlier pages are dropped.
     */
    public void onResume() {
        super.onResume();
        getBuildingBoardFromServer(thisMergedUnit.buildingId, getContext(), 1);

    }

    /**
     * Requests one page of board messages and, on success, merges it into boardList and rebuilds
     * the list UI. A start of 1 replaces the list, and any other value appends to it. Server
     * errors and failed calls show a toast and leave the list as it was.
     */
    private void getBuildingBoardFromServer(final Long buildingId, final Context context, final int start) {
        startProgress(loading);

        // When ApiAccess.forceOnline returns true, no request is made and the progress view is
        // cleared again.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(loading);
            return;
        }

        RetrofitClient.getApiService(context).getBuildingBoard(buildingId, start)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        stopProgress(loading);
                        if (response.isSuccessful() && response.body() != null) {

                            // The reset happens only when the page-1 response arrives, not when
                            // the request is sent, so the old list stays on screen until then.
                            if (start == 1) {
                                boardList = new ArrayList<>();
                                startNumer = 1;
                            }
                            try {
                                // The body arrives as an untyped Object, so Gson turns it back
                                // into JSON text and org.json parses that text. Because getString
                                // coerces, a JSON true and the string "true" both show the "more"
                                // button; any other value hides it.
                                String message = new JSONObject(CustomGson.getGson().toJson(response.body())).getString("is_continue");
                                if (message.equals("true"))
                                    more.setVisibility(View.VISIBLE);
                                else
                                    more.setVisibility(View.GONE);
                                JSONArray jsonArray = (JSONArray) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                    BuildingBoard buildingBoard = new BuildingBoard();
                                    buildingBoard.setSpId(jsonObject.getLong("id"));
                                    buildingBoard.setTitle(jsonObject.getString("title"));
                                    // String.valueOf keeps non-string message values as their text
                                    // form instead of failing the whole page.
                                    buildingBoard.setDescription(String.valueOf(jsonObject.get("message")));
                                    // Dates are expected as "yyyy-MM-dd HH:mm:ss", with a literal
                                    // space between date and time. Locale.ENGLISH keeps the digits
                                    // parsing the same whatever the device language.
                                    DateFormat simpleDateFormat = new SimpleDateFormat(
                                            "yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                    Date userUpdateDate = new Date();
                                    try {
                                        userUpdateDate = simpleDateFormat.parse(
                                                ((JSONObject) jsonArray.get(i))
                                                        .get("created_at")
                                                        .toString());
                                        // The date is set only when parsing succeeds. After a
                                        // ParseException the item is still added, with no date
                                        // set.
                                        buildingBoard.setDate(userUpdateDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // Only "1" and "0" set the flag, to true and false. Any other
                                    // status, including a missing or null one, leaves it unset.
                                    switch (String.valueOf(jsonObject.get("status"))) {
                                        case "1":
                                            buildingBoard.setStatus(true);
                                            break;
                                        case "0":
                                            buildingBoard.setStatus(false);
                                            break;
                                    }
                                    // Both "other" and any unrecognised type map to
                                    // BoardType.other, so every item gets a type and therefore an
                                    // icon for the detail sheet.
                                    switch (String.valueOf(jsonObject.get("type"))) {
                                        case "message":
                                            buildingBoard.setType(BuildingBoard.BoardType.message);
                                            break;
                                        case "bill_payment":
                                            buildingBoard.setType(BuildingBoard.BoardType.bill_payment);
                                            break;
                                        case "building_cost":
                                            buildingBoard.setType(BuildingBoard.BoardType.building_cost);
                                            break;
                                        case "installment":
                                            buildingBoard.setType(BuildingBoard.BoardType.installment);
                                            break;
                                        case "debt":
                                            buildingBoard.setType(BuildingBoard.BoardType.debt);
                                            break;
                                        case "other":
                                            buildingBoard.setType(BuildingBoard.BoardType.other);
                                            break;
                                        default:
                                            buildingBoard.setType(BuildingBoard.BoardType.other);
                                            break;
                                    }
                                    boardList.add(buildingBoard);
                                }

                                // A new adapter is built over the whole accumulated list on every
                                // response. After the user loads page 2, for example, it shows the
                                // page-1 items followed by the page-2 items.
                                mAdapter = new BuildingBoardListAdapter(getContext(), boardList, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar,
                                        null, false);
                                mRecyclerView.setAdapter(mAdapter);
                                // Exactly one of the empty view and the list is visible, chosen by
                                // whether boardList has any items.
                                emptyLayout.setVisibility(boardList.size() > 0 ? View.GONE : View.VISIBLE);
                                mRecyclerView.setVisibility(boardList.size() > 0 ? View.VISIBLE : View.GONE);
                                empty_title.setText(getResources().getString(R.string.no_board_message));


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String errorMessage;
                            try {
                                // A JSON "msg" field in the error body becomes the toast text. Any
                                // problem reading it, such as a non-JSON body or a missing field,
                                // falls back to the generic retry message.
                                errorMessage = (String) new JSONObject(response.errorBody().string()).get("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorMessage = context.getString(R.string.try_again);
                            }
                            new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        stopProgress(loading);
                        String errorMessage = context.getString(R.string.try_again);
                        new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Tells the server that this unit has seen the given message, passing the message's spId and
     * the unit's spMergedUnitId. It starts no progress view of its own. A success is only logged,
     * and a failure is ignored.
     */
    public void changeBoardSeen(final Context context, final BuildingBoard board, MergedUnit mergedUnit) {

        // This check passes false as its last argument where the board fetch passes true; when it
        // returns true the report is skipped.
        if (ApiAccess.forceOnline(context, 0, false)) {

            return;
        }

        RetrofitClient.getApiService(context).changeBoardSeen(board.getSpId(), mergedUnit.spMergedUnitId)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        if (response.isSuccessful() && response.body() != null) {
                            Log.d("board", "seen");
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        //do nothing
                    }
                });
    }

    View description_layout;
    BottomSheetBehavior bottomSheetBehaviorDescription;
    View bg;
    ImageView longIcon;
    TextView longTitle, more;
    TextView longDate;
    TextView longDescription;
    FloatingActionButton fab;
    List<BuildingBoard> boardList;

    CustomSnackBar customSnackBar;

    @Override
    public void onBackPressed() {
        // Back first closes an open detail sheet, and only leaves the screen when the sheet is
        // already hidden.
        if (bottomSheetBehaviorDescription.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehaviorDescription.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else
            super.onBackPressed();
    }
}
