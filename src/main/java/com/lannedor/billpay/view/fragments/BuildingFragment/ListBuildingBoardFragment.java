/*
 * Shows a paged list of board entries for the building held in thisBuilding, loaded from the
 * server and rebuilt into a RecyclerView. onResume sets the action bar title and loads page 1;
 * pull-to-refresh also reloads page 1, and the "more" button requests the next page. Each
 * successful response is parsed into BuildingBoard objects that are appended to the shared
 * boardList, after which a fresh adapter is attached. A tap fetches that entry's read status and
 * opens a description dialog, a long press hands the entry, list and adapter to the host listener,
 * and the floating button opens NewBoardActivity for the building. The page counter startNumer and
 * boardList persist across calls, so the order of page-1 and later-page requests decides what the
 * list holds.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.models.ReadUserBoard;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBoardActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingBoardListAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.DialogBoardDescription;
import com.lannedor.billpay.view.fragments.FragmentBase;
import com.github.clans.fab.FloatingActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that owns the board list state and acts as the adapter's click callback through
 * ListAdaptersInterface.
 */
@SuppressLint("ValidFragment")
public class ListBuildingBoardFragment extends FragmentBase implements ListAdaptersInterface {
    protected RecyclerView mRecyclerView;
    protected BuildingBoardListAdapter mAdapter;
    ArrayList<BuildingBoard> boardList = new ArrayList<>();
    SwipeRefreshLayout mSwipeRefreshLayout;
    View layoutProgressBar;
    View description_layout;
    View emptyLayout;
    TextView emptyTitle, emptySubTitle;
    Button more;

    TextView longDescription;
    TextView longTitle;
    TextView longDate;
    ImageView longIcon;
    FloatingActionButton fab;
    /**
     * Last page number requested; reset to 1 by any page-1 load and pre-incremented by the "more"
     * button, so after one reload and two taps it is 3.
     */
    int startNumer = 1;

    /**
     * The intent is passed straight to FragmentBase, which is where inherited fields such as
     * thisBuilding come from.
     */
    @SuppressLint("ValidFragment")
    public ListBuildingBoardFragment(Intent intent) {
        super(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the base-class navigation flags on every start, so they are restored even when the
        // fragment is re-shown from the back stack.
        isRoot = false;
        returnBuildingHome = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The tag is set and reported to the host before the layout is inflated and wired.
        activityTAG = Shortcut.fragmentsTagName.ListBuildingBoardFragment.toString();
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListBuildingBoardFragment.toString(), -1L);
        View view = inflater.inflate(R.layout.activity_manager_board_list, null);
        ui_init(view);
        return view;
    }

    /**
     * Binds the views and attaches all listeners; the progress layout is shown at once and stays
     * up until the first request in onResume finishes or is abandoned.
     */
    @SuppressLint("RestrictedApi")
    protected void ui_init(View view) {

        longDescription = (TextView) view.findViewById(R.id.description);
        longTitle = (TextView) view.findViewById(R.id.long_title);
        longDate = (TextView) view.findViewById(R.id.long_date);
        longIcon = (ImageView) view.findViewById(R.id.long_icon);
        more = (Button) view.findViewById(R.id.more);
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        BaseActivity.startProgress(layoutProgressBar);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewBoardActivity.class);
                // Only the building's server id is passed to the new-board screen; this fragment
                // reloads page 1 in onResume when the user returns.
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull-to-refresh restarts paging at page 1, which also discards the
                        // existing boardList once the response arrives.
                        getBuildingBoardFromServer(thisBuilding, getContext(), 1);
                        // The swipe spinner is cleared as soon as the request is queued, so the
                        // progress layout is what shows the request is still running.
                        refreshItems();
                    }
                }
        );

        description_layout = view.findViewById(R.id.description_layout);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pre-increment means the first tap after a page-1 load asks for page 2.
                getBuildingBoardFromServer(thisBuilding, getContext(), ++startNumer);
            }
        });

        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyTitle = (TextView)view.findViewById(R.id.empty_title);
        emptySubTitle=(TextView)view.findViewById(R.id.empty_subtitle);
        // These texts show only when the first page comes back with no entries.
        emptyTitle.setText(" اعلانی وجود ندارد");
        emptySubTitle.setText("با تپ روی دایره (+) یک اعلان جدید برای واحدها ارسال کنید");
    }

    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    // set page title on activity resume
    @Override
    public void onResume() {
        super.onResume();
        // load building board
        if (thisBuilding != null) {
            // The title and load depend on thisBuilding; when it is null nothing is fetched and
            // the list stays as it was.
            fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.building_board) + " " + thisBuilding.title);
            getBuildingBoardFromServer(thisBuilding, getContext(), 1);
        }

        // The root view must be focusable and focused to receive key events; the listener then
        // pops this fragment on the release of the back key and consumes it.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    popStackFragment();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Loads one page of board entries; start 1 replaces the list, any higher value appends to it.
     * Progress is shown before the request and hidden on every outcome.
     */
    private void getBuildingBoardFromServer(Building building, final Context context, final int start) {

        // loading the first page restarts paging
        if (start == 1)
            startNumer = 1;
        BaseActivity.startProgress(layoutProgressBar);
        // When ApiAccess.forceOnline returns true the request is not made and the progress is
        // hidden right away.
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        Call<Object> call;
        call = RetrofitClient.getApiService(context).getBuildingBoard(building.spBuildingId, start);

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // The list is replaced only here, after a successful page-1 response, so a
                    // failed refresh keeps the old entries.
                    if (start == 1)
                        boardList = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        String isContinue = jsonObject.getString("is_continue");
                        // Compares the is_continue value as text; the more button shows only when
                        // it equals "true".
                        more.setVisibility(isContinue.equals("true") ? View.VISIBLE : View.GONE);
                        JSONArray jsonArray = (JSONArray) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                        // The empty view shows only for an empty first page; an empty later page
                        // just hides it.
                        emptyLayout.setVisibility((jsonArray.length() == 0 && start == 1) ? View.VISIBLE : View.GONE);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            BuildingBoard buildingBoard = new BuildingBoard();
                            buildingBoard.setTitle(jsonObject1.getString("title"));
                            // String.valueOf lets a message of any JSON type, including null,
                            // become text.
                            buildingBoard.setDescription(String.valueOf(jsonObject1.get("message")));
                            buildingBoard.setSpId(jsonObject1.getLong("id"));
                            // The building id comes from thisBuilding, not from the building
                            // argument.
                            buildingBoard.setBuildingId(thisBuilding.spBuildingId);

                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                            try {
                                // A created_at value that does not match the pattern leaves the
                                // entry's date unset instead of dropping the entry.
                                buildingBoard.setDate(format.parse(((JSONObject) jsonArray.get(i)).get("created_at").toString()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Only "0" and "1" set the status; any other value leaves it at
                            // whatever BuildingBoard starts with.
                            switch (String.valueOf(jsonObject1.get("status"))) {
                                case "0":
                                    buildingBoard.setStatus(false);
                                    break;
                                case "1":
                                    buildingBoard.setStatus(true);
                                    break;
                            }

                            // Unrecognised type strings fall back to other, the same as an
                            // explicit "other".
                            switch (String.valueOf(jsonObject1.get("type"))) {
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

                        // A new adapter is built over the whole list on every page, so appended
                        // pages appear without notifying the old adapter.
                        mAdapter = new BuildingBoardListAdapter(getContext(), boardList, com.lannedor.billpay.R.drawable.list_white_background_manager, com.lannedor.billpay.R.drawable.list_blue_background_manager, layoutProgressBar, (ListAdaptersInterface) ListBuildingBoardFragment.this, true);
                        mRecyclerView.setAdapter(mAdapter);

                        // After a later page the list jumps to its last item, e.g. 10 entries plus
                        // 5 new gives position 14.
                        if (start > 1)
                            mRecyclerView.scrollToPosition(boardList.size() - 1);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a JSON error the entries parsed before the failure are still shown.
                        mAdapter = new BuildingBoardListAdapter(getContext(), boardList, com.lannedor.billpay.R.drawable.list_white_background_manager, com.lannedor.billpay.R.drawable.list_blue_background_manager, layoutProgressBar, (ListAdaptersInterface) ListBuildingBoardFragment.this, true);
                        mRecyclerView.setAdapter(mAdapter);
                    }
                } else {
                    String message;
                    try {
                        // Reads the server's msg field from the error body; a missing body,
                        // invalid JSON or non-text msg falls back to the try-again text.
                        message = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = context.getString(R.string.try_again);
                    }
                    MessageToast messageToast = new MessageToast(context, message);
                    messageToast.show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Transport failures show the generic try-again message and leave the list
                // unchanged.
                BaseActivity.stopProgress(layoutProgressBar);
                String message = context.getString(R.string.try_again);
                MessageToast messageToast = new MessageToast(context, message);
                messageToast.show(Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void listItemLongClicked(int index) {
        // Passes the list, adapter and recycler view as well as the entry, so the host can change
        // them in place.
        fragmentInteractionListenerInterface.changeBuildingBoard(boardList.get(index), boardList, mAdapter, mRecyclerView, index);

    }

    @Override
    public void listItemClick() {
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }

    @Override
    public void listItemClick(int index) {
        // The index is used against boardList, which the current adapter was built from.
        getBoardStatus(getContext(), boardList.get(index));
    }

    private void getBoardStatus(final Context context, final com.lannedor.billpay.models.BuildingBoard buildingBoard) {

        // Unlike the list load, this call passes false as the last argument and shows no progress;
        // it returns silently when forceOnline returns true.
        if (ApiAccess.forceOnline(context, 0, false))
            return;
        Call<Object> call;
        call = RetrofitClient.getApiService(context).getBoardStatus(buildingBoard.getSpId());

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObject = (JSONObject) new JSONObject(CustomGson.getGson().toJson(response.body())).get("data");
                        // Starts as archive, so a status string matching no case below is treated
                        // as archive.
                        ReadUserBoard.ReadStatus status = ReadUserBoard.ReadStatus.archive;

                        switch (jsonObject.getString("status")) {
                            case "not_recive":
                                status = ReadUserBoard.ReadStatus.not_recive;
                                break;

                            case "recive_and_not_view":
                                status = ReadUserBoard.ReadStatus.recive_and_not_view;
                                break;

                            case "recive_and_view":
                                status = ReadUserBoard.ReadStatus.recive_and_view;
                                break;

                            case "archive":
                                status = ReadUserBoard.ReadStatus.archive;
                                break;

                            case "unknown":
                                status = ReadUserBoard.ReadStatus.unknown;
                                break;
                        }

                        // The dialog opens only after a successful parse; any exception is printed
                        // and no dialog appears.
                        DialogBoardDescription newDialog = new DialogBoardDescription(getContext(), buildingBoard, status);
                        newDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A failed status request is only logged; the user sees no message.
                t.printStackTrace();
            }
        });
    }
}
