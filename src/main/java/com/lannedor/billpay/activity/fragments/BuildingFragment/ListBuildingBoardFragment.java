/*
 * Shows one building's board announcements as a paged list fetched from the server. onResume and
 * swipe refresh request page 1, which replaces boardList. The more button requests the next page,
 * which is appended. Both go through getBuildingBoardFromServer, whose callback parses the JSON
 * reply into BuildingBoard items and rebuilds the adapter over the whole list. Tapping a row asks
 * the server for that announcement's read status and opens a dialog with it. A long press hands
 * the row and list to the hosting listener, and the floating button opens NewBoardActivity for the
 * building.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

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

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.fragments.FragmentBase;
import com.lannedor.billpay.activity.managerActivities.NewBoardActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingBoardListAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.dialog.DialogBoardDescription;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.models.ReadUserBoard;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiBoard;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.github.clans.fab.FloatingActionButton;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ListBuildingBoardFragment extends FragmentBase implements ListAdaptersInterface {

    /**
     * Backing list for the adapter, and row positions from the adapter callbacks index into it. It
     * is replaced only by a successful page-1 reply and only appended to by later pages.
     */
    ArrayList<BuildingBoard> boardList = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    /**
     * Page number last requested through the more button. It is raised before each such request
     * and reset to 1 whenever a page-1 reply succeeds; e.g. after the first load it is 1, and two
     * taps on more request pages 2 and 3.
     */
    int startNumer = 1;
    View description_layout;
    TextView longTitle, longDate, longDescription;
    View layoutProgressBar;
    FloatingActionButton fab;

    ImageView longIcon;
    Button more;

    public ListBuildingBoardFragment(Intent intent) {
        super(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Flags inherited from FragmentBase are set on every start rather than once in the
        // constructor.
        isRoot = false;
        returnBuildingHome = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.ListBuildingBoardFragment.toString();
        // Reports this screen's tag to the hosting listener each time the view is created.
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListBuildingBoardFragment.toString(), -1L);

        View rootView = inflater.inflate(R.layout.activity_manager_board_list, null);
        ui_init(rootView);
        return rootView;
    }

    View emptyLayout;
    TextView emptyTitle, emptySubTitle;

    @SuppressLint("RestrictedApi")
    protected void ui_init(View rootView) {

        longDescription = (TextView) rootView.findViewById(R.id.description);
        longTitle = (TextView) rootView.findViewById(R.id.long_title);
        longDate = (TextView) rootView.findViewById(R.id.long_date);
        longIcon = (ImageView) rootView.findViewById(R.id.long_icon);
        more = rootView.findViewById(R.id.more);

        layoutProgressBar = rootView.findViewById(R.id.layoutProgressBar);

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Progress is shown as soon as the views are bound; a fetch's reply or failure hides it.
        BaseActivity.startProgress(layoutProgressBar);

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewBoardActivity.class);
                // NewBoardActivity gets the building's server id under the key this_building, so
                // thisBuilding must be non-null when the button is tapped.
                intent.putExtra("this_building", thisBuilding.spBuildingId);
                startActivity(intent);
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Swipe refresh reloads page 1, which replaces the list and resets startNumer on
                // success. refreshItems then stops the swipe spinner at once, without waiting for
                // the reply, while the progress layout covers the wait.
                getBuildingBoardFromServer(thisBuilding, getContext(), 1);
                refreshItems();
            }
        });


        description_layout = rootView.findViewById(R.id.description_layout);

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is raised before the request so that the next page is asked for;
                // with startNumer at 1 this requests page 2.
                startNumer += 1;
                getBuildingBoardFromServer(thisBuilding, getContext(), startNumer);
            }

        });

        emptyLayout = rootView.findViewById(R.id.empty_layout);
        emptyTitle = rootView.findViewById(R.id.empty_title);
        emptySubTitle = rootView.findViewById(R.id.empty_subtitle);

        // Texts for the empty-state view, which is shown only when page 1 comes back with no
        // items.
        emptyTitle.setText(" اعلانی وجود ندارد");
        emptySubTitle.setText("با تپ روی دایره (+) یک اعلان جدید برای واحدها ارسال کنید");
    }

    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Only ends the swipe animation; it does not reload anything itself.
     */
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
        // The list is reloaded from page 1 on every resume, including on return from
        // NewBoardActivity, but only once a building is set; without one, the title and the fetch
        // are skipped.
        if (thisBuilding != null)
            {
                fragmentInteractionListenerInterface.changeActionBarTitle(getString(R.string.building_board) + " " + thisBuilding.title);
                getBuildingBoardFromServer(thisBuilding, getContext(), 1);
            }
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The key listener on the root view pops the fragment stack when the back key is released
        // and consumes that event; key-down events and other keys pass through.
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP)
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popStackFragment();
                        return true;
                    }
                return false;
            }
        });
    }

    /**
     * Recreated on every successful reply instead of being notified of changes, and passed to the
     * host on long press.
     */
    protected BuildingBoardListAdapter mAdapter;

    /**
     * Requests one page of announcements, where start is the page number: 1 replaces the list and
     * any larger value appends to it. Progress is shown here and hidden on the offline early
     * return, at the end of the callback, and in the catch for errors raised while sending.
     */
    private void getBuildingBoardFromServer(Building thisBuilding, Context context, int start) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            // When forceOnline returns true, the request is not sent and progress is hidden at
            // once.
            if (ApiAccess.forceOnline(context , 0 , true))
            {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiBoard apiAccess = new ApiBoard(context);
            apiAccess.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {

                @Override
                public void Result(int code, String message, Object object) {

                    if (code == ApiAccess.ResultCode_Success) {
                        // the first page replaces the list, later pages are appended
                        if (start == 1) {
                            boardList = new ArrayList<BuildingBoard>();
                            // Resetting the counter keeps the more button in step after a refresh,
                            // so the next tap asks for page 2 again.
                            startNumer = 1;
                        }
                        try {
                            // The body is decoded from UTF-8 bytes and parsed again for each field
                            // read. The more button shows only when is_continue is the string
                            // true.
                            String is_continue = new JSONObject(new String((byte[]) object, "UTF-8")).getString("is_continue");
                            more.setVisibility(is_continue.equals("true") ? View.VISIBLE : View.GONE);

                            JSONArray res = (JSONArray) new JSONObject(new String((byte[]) object, "UTF-8")).get("data");
                            // The empty view depends on the first page alone; an empty later page
                            // hides it because earlier items are still listed.
                            if (res.length() == 0 && start == 1)
                                emptyLayout.setVisibility(View.VISIBLE);
                            else
                                emptyLayout.setVisibility(View.GONE);
                            for (int i = 0; i < res.length(); i++) {
                                JSONObject obj = (JSONObject) res.get(i);
                                BuildingBoard board = new BuildingBoard();
                                board.setTitle(obj.getString("title"));
                                board.setDescription(String.valueOf(obj.get("message")));
                                // String.valueOf lets the id arrive as either a JSON number or a
                                // string and be parsed the same way.
                                board.setSpId(Long.parseLong(String.valueOf(obj.get("id"))));
                                board.setBuildingId(ListBuildingBoardFragment.this.thisBuilding.spBuildingId);

                                // If created_at does not match the year-month-day
                                // hour:minute:second pattern, the ParseException is printed and
                                // the board keeps no date.
                                SimpleDateFormat f =
                                        new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                Date result = new Date();
                                try {
                                    result = f.parse(((JSONObject) res.get(i)).get("created_at").toString());
                                    board.setDate(result);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Status 1 and 0 map to true and false; any other value leaves the
                                // status unset.
                                switch (String.valueOf(obj.get("status"))){
                                    case "1":
                                        board.setStatus(true);
                                        break;
                                    case "0":
                                        board.setStatus(false);
                                        break;
                                }
                                // Each known type name maps to the enum value of the same name,
                                // and any unknown name falls back to other.
                                switch (String.valueOf(obj.get("type"))){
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
                                }
                                boardList.add(board);
                            }

                            // The adapter is rebuilt over the whole accumulated list each time, so
                            // rows from earlier pages stay in place.
                            mAdapter = new BuildingBoardListAdapter(getContext(), boardList, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, ListBuildingBoardFragment.this, true);
                            mRecyclerView.setAdapter(mAdapter);
                            // After a later page the view scrolls to the last row; e.g. 10 rows
                            // from page 1 plus 10 from page 2 give 20 rows and a scroll to
                            // position 19.
                            if (start > 1)
                                mRecyclerView.scrollToPosition(boardList.size() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On malformed JSON, the rows parsed before the error are still shown.
                            // For page 1 the list was already cleared, so only those rows remain.
                            mAdapter = new BuildingBoardListAdapter(getContext(), boardList, R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, layoutProgressBar, ListBuildingBoardFragment.this, true);
                            mRecyclerView.setAdapter(mAdapter);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {

                        // A non-success code shows the reply's message as a toast and leaves the
                        // list as it was.
                        new MessageToast(context, message).show(0);
                    }
                    BaseActivity.stopProgress(layoutProgressBar);
                }
            });
            apiAccess.getBuildingBoard(thisBuilding.spBuildingId, start);
        } catch (Exception x) {
            BaseActivity.stopProgress(layoutProgressBar);
            // Errors raised while building or sending the request end in a generic retry message.
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    @Override
    public void listItemLongClicked(int possition) {

        // A long press hands the host the row at that position together with the list, adapter,
        // view and position.
        fragmentInteractionListenerInterface.changeBuildingBoard(boardList.get(possition), boardList, mAdapter, mRecyclerView, possition);
    }

    @Override
    public void listItemClick() {
        fragmentInteractionListenerInterface.hideFadeActionbar();
    }

    @Override
    public void listItemClick(final int possition) {
        // A tap fetches the row's current read status before the description dialog opens; nothing
        // opens if that fetch fails.
        getBoardStatus(getContext(), boardList.get(possition));
    }

    /**
     * Asks the server for an announcement's read status by its server id, then opens
     * DialogBoardDescription with the board and that status. Unlike the list fetch, it shows no
     * progress, passes false as the last forceOnline argument, and shows nothing on any failure,
     * including a non-success code.
     */
    private void getBoardStatus(Context context, BuildingBoard buildingBoard) {

        try {
            if (ApiAccess.forceOnline(context , 0 , false))
            { return;}
            ApiBoard apiBoard = new ApiBoard(context);
            apiBoard.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {

                @Override
                public void Result(int code, String message, Object object) {

                    if (code == ApiAccess.ResultCode_Success) {
                        try {
                             JSONObject result =(JSONObject)new JSONObject(new String((byte[]) object, "UTF-8")).get("data");
                            // archive is the starting value, so a status string outside the listed
                            // ones opens the dialog as archive.
                            ReadUserBoard.ReadStatus status = ReadUserBoard.ReadStatus.archive;
                            switch (result.getString("status")){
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

                            DialogBoardDescription dialog = new DialogBoardDescription(getContext(), buildingBoard , status);
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });


            apiBoard.getBoardStatus(buildingBoard.getSpId());
        } catch (Exception x) {

        }

    }
}
