/*
 * Manages a list of MergedUnit records shown as expandable CustomHouse rows, with one shared
 * CustomSnackBar acting as an action bar. A tap expands or collapses a row and shows either its
 * bill list or a no-assignment message. A long press toggles the snack bar and rebinds its
 * show-in-home, edit and delete buttons to that row. Delete asks for confirmation, then
 * DropHouseToServer sends the request with a progress view showing. On success it deletes the unit
 * locally, removes it from housesList and refreshes the list. The snack bar, the progress view and
 * the list are shared by all rows, so the most recently long-pressed row decides what the buttons
 * act on.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.NewMergedUnitActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.widget.CustomHouse;
import com.lannedor.billpay.view.widget.CustomSnackBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HouseUnitManagemnetAdapter extends RecyclerView.Adapter<HouseUnitManagemnetAdapter.MyCardHolder> {

    private List<MergedUnit> housesList;
    private Context context;
    /**
     * Resource ids passed to setBackgroundResource: even positions get backColor and odd positions
     * get clickBackColor.
     */
    int backColor, clickBackColor;
    /**
     * Progress view shown while a delete request is running. It is passed on to DropHouseToServer.
     */
    View layoutProgressBar;
    CustomSnackBar customSnackBar;

    public HouseUnitManagemnetAdapter(Context context, List<MergedUnit> housesList, int backColor, int clickBackColor
            , View layoutProgressBar, CustomSnackBar customSnackBar) {
        this.context = context;
        this.housesList = housesList;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.layoutProgressBar = layoutProgressBar;
        this.customSnackBar = customSnackBar;

    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.house_unit_list_row, parent, false);
        return new MyCardHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, final int position) {
        final MergedUnit unit = housesList.get(position);
        holder.customHouse.setHouse(unit);
        // The background is set on every bind because holders are recycled between even and odd
        // positions. For example, position 0 gets backColor and position 1 gets clickBackColor.
        if (position % 2 == 0)
            holder.list_layout.setBackgroundResource(backColor);
        else holder.list_layout.setBackgroundResource(clickBackColor);

        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collapsible layout's visibility acts as the expanded flag. GONE means the
                // row is collapsed, so this tap expands it.
                if (holder.customHouse.collapsablelayout.getVisibility() == View.GONE) {
                    com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity.expand(holder.customHouse.collapsablelayout);
                    holder.customHouse.bottomArrow.setImageResource(R.mipmap.arrow_collapse);
                    // Decides between the bill list and the empty message each time the row
                    // expands, based on how many bills the CustomHouse holds at that moment.
                    if (holder.customHouse.houseAllBills.size() > 0) {
                        holder.customHouse.billRecycleView.setVisibility(View.VISIBLE);
                        holder.customHouse.textViewNoAssign.setVisibility(View.GONE);
                    } else {
                        holder.customHouse.billRecycleView.setVisibility(View.GONE);
                        holder.customHouse.textViewNoAssign.setVisibility(View.VISIBLE);

                    }
                } else {
                    com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity.collapse(holder.customHouse.collapsablelayout);
                    holder.customHouse.bottomArrow.setImageResource(R.mipmap.arrow_expand);
                }

            }
        });

        // Runs on every bind, so the show-in-home button is visible once any row has been bound.
        customSnackBar.getShowHome().setVisibility(View.VISIBLE);

        holder.list_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Uses the position captured at bind time. Returning true consumes the long press,
                // so the tap listener does not fire as well.
                showSnackBarLayout(position);
                return true;
            }
        });


    }

    /**
     * Toggles the shared snack bar: if it is hidden, it slides up into view; otherwise it slides
     * down and is hidden. Each call attaches new listeners to its three buttons, so they act on
     * the position from the latest long press.
     */
    private void showSnackBarLayout(final int position) {
        Animation animDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        Animation animUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        if (customSnackBar.getVisibility() == View.GONE) {
            customSnackBar.startAnimation(animUp);
            customSnackBar.setVisibility(View.VISIBLE);
        } else {
            customSnackBar.startAnimation(animDown);
            customSnackBar.setVisibility(View.GONE);
        }
        customSnackBar.getShowHome().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the unit's spMergedUnitId under the preference key
                // "default_house_id_show_in_home".
                Pref.set(context, "default_house_id_show_in_home", housesList.get(position).spMergedUnitId);
            }
        });
        customSnackBar.getEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slides the bar down only while it is visible, so no hide animation runs on a bar
                // that is already hidden.
                if (customSnackBar.getVisibility() == View.VISIBLE) {
                    Animation animDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                    customSnackBar.startAnimation(animDown);
                    customSnackBar.setVisibility(View.GONE);
                }
                editRow(housesList.get(position));
            }
        });
        customSnackBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customSnackBar.getVisibility() == View.VISIBLE) {
                    Animation animDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                    customSnackBar.startAnimation(animDown);
                    customSnackBar.setVisibility(View.GONE);
                }
                deleteRow(housesList.get(position));
            }
        });
    }

    /**
     * Opens NewMergedUnitActivity with the unit's spMergedUnitId as the "houseId" extra. This
     * adapter's list is not refreshed here.
     */
    private void editRow(MergedUnit houses) {
        Intent intent = new Intent(context, NewMergedUnitActivity.class);
        intent.putExtra("houseId", houses.spMergedUnitId);
        context.startActivity(intent);
    }

    /**
     * Shows a confirmation dialog whose message fills the are_you_sure string with the unit title.
     * The server request is sent only when the user accepts.
     */
    private void deleteRow(final MergedUnit houses) {
        MaterialDeleteDialog alertDialog = new MaterialDeleteDialog(context, context.getResources().getString(R.string.delete),
                String.format(context.getResources().getString(R.string.are_you_sure), houses.title),
                true, new MaterialDeleteDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog) {
                if (houses != null)
                    DropHouseToServer(houses, layoutProgressBar, context);
            }
        });
        alertDialog.show();
    }


    @Override
    public int getItemCount() {
        return housesList.size();
    }


    public class MyCardHolder extends RecyclerView.ViewHolder {
        public CustomHouse customHouse;
        public LinearLayout list_layout;


        public MyCardHolder(View view) {
            super(view);
            customHouse = (CustomHouse) view.findViewById(R.id.custom_house_view);
            list_layout = (LinearLayout) view.findViewById(R.id.list_layout);


        }
    }

    /**
     * Starts the progress view first. Each exit path below stops it: the early return, a response,
     * or a failure.
     */
    public void DropHouseToServer(final MergedUnit houses, final View layoutProgressBar, final Context context) {

        BaseActivity.startProgress(layoutProgressBar);

        // When ApiAccess.forceOnline returns true, the method stops here without sending a
        // request, hiding the progress view first.
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }

        Call<Object> call = RetrofitClient.getApiService(context).dropHouse(houses.spMergedUnitId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                BaseActivity.stopProgress(layoutProgressBar);

                // Success needs both a 2xx status and a non-null body. The body is serialised
                // again with CustomGson so its "msg" field can be read for a toast. A missing msg
                // throws JSONException, which only skips the toast.
                if (response.isSuccessful() && response.body() != null) {
                    String msg = null;
                    try {
                        JSONObject responseBody = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        msg = responseBody.get("msg").toString();
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //Update LocalDataBase
                    houses.delete();

                    //Remove the Row in UI
                    housesList.remove(houses);
                    // Before this refresh, the unit has been deleted locally and removed from
                    // housesList by equals. The row therefore disappears even when no toast could
                    // be built.
                    notifyDataSetChanged();
                } else {
                    String msg = null;
                    try {
                        //extract json error
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        // Parses the error body as JSON to read its "msg" field. Any failure here
                        // falls back to the try_again string, including a null errorBody, a
                        // missing msg or a msg that is not a string.
                        msg = (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {

                // On a network or conversion failure, hides the progress view and shows the
                // generic try_again message.
                BaseActivity.stopProgress(layoutProgressBar);

                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);

            }
        });
    }


}
