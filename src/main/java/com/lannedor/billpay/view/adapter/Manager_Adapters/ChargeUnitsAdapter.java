/*
 * Lists the per-unit charges of a building. Each row names the unit with its occupant or owner,
 * shows the amount, and has edit and delete buttons. Editing opens a DialogConfirm whose text
 * field feeds updateChargeToServer. Deleting first asks for confirmation in a
 * MaterialDeleteDialog, then calls deleteChargeToServer. Both server calls show the shared
 * progress view, return early when ApiAccess.forceOnline returns true, and on success change the
 * local BuildingUnitCharge record and redraw the list. Deleting the only charge also finishes the
 * host, so in that case the context must be an Activity.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.activity.ManagerActivities.ChargeViewActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.DialogConfirm;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChargeUnitsAdapter extends RecyclerView.Adapter<ChargeUnitsAdapter.MyHolder> {
    /**
     * Holds the most recently opened edit dialog. The accept callback finds the amount field
     * through this field rather than through its own dialog argument, so it reads whichever dialog
     * was opened last.
     */
    DialogConfirm dialog;
    Context context;
    /**
     * The progress overlay that BaseActivity.startProgress and stopProgress toggle around each
     * server call.
     */
    View layoutProgressBar;
    /**
     * The caller's list, kept by reference. deleteChargeToServer removes entries from it in place.
     */
    List<BuildingUnitCharge> chargeList;

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView subTitle;
        ImageView edit;
        ImageView delete;
        public MyHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.txt_title);
            subTitle = view.findViewById(R.id.txt_content);
            edit = view.findViewById(R.id.edit);
            delete = view.findViewById(R.id.delete);

        }

        @Override
        public void onClick(View v) {

        }
    }

    public ChargeUnitsAdapter(Context context, View layoutProgressBar, List<BuildingUnitCharge> chargeList) {
        this.chargeList = chargeList;
        this.context = context;
        this.layoutProgressBar = layoutProgressBar;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.charge_unit_view, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        // Units whose occupantType is tenant show name plus occupantName; every other occupant
        // type shows name plus ownerName. BuildingUnits.get is called separately for each field,
        // using the same spUnitId.
        if (BuildingUnits.get(chargeList.get(position).spUnitId).occupantType.equals(BuildingUnits.OccupantType.tenant))
            holder.title.setText(BuildingUnits.get(chargeList.get(position).spUnitId).name + " - " +
                                 BuildingUnits.get(chargeList.get(position).spUnitId).occupantName);
        else holder.title.setText(BuildingUnits.get(chargeList.get(position).spUnitId).name + " - " +
                                 BuildingUnits.get(chargeList.get(position).spUnitId).ownerName);

        // The amount is stored as a string and parsed with Long.parseLong, so a non-numeric amount
        // throws NumberFormatException during binding. Valid amounts get thousands separators and
        // a fixed currency suffix.
        holder.subTitle.setText(Utils.addThousandsSeparator(Long.parseLong(chargeList.get(position).amount))
                + " ریال");

        // Listeners are reattached on every bind and capture this position, so they act on
        // whatever item sits at that index in chargeList when clicked.
        holder.edit.setOnClickListener(view -> {
            dialog = new DialogConfirm(context.getResources().getString(R.string.enter_amount), "", true, false, context,
                    true, null, new DialogConfirm.OnAcceptListener() {
                @Override
                public void onAccept(DialogInterface dialog) {
                    EditText editText=(EditText)ChargeUnitsAdapter.this.dialog.findViewById(R.id.edittext);
                    // An empty entry sends nothing. Otherwise the text goes through
                    // NumberTextWatcherForThousand.trimCommaOfString before it is sent as the new
                    // amount.
                    if (editText.getText().toString().length() > 0)
                        updateChargeToServer(layoutProgressBar, context, chargeList.get(position), NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString()));
                }
            }, true, context.getResources().getString(R.string.amount));

            dialog.show();
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With more than one charge, the prompt names the charge's title and only that
                // charge is removed. With exactly one, a separate warning is shown and finish=true
                // is passed so the screen closes after deletion.
                if (chargeList.size() > 1) {
                    new MaterialDeleteDialog(context, context.getResources().getString(R.string.delete),
                            String.format(context.getResources().getString(R.string.are_you_sure), chargeList.get(position).title),
                            true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            deleteChargeToServer(context, chargeList.get(position), false);
                        }
                    }).show();
                } else {
                    new MaterialDeleteDialog(context, context.getResources().getString(R.string.delete),
                            context.getResources().getString(R.string.are_you_sure_total_charge),
                            true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            deleteChargeToServer(context, chargeList.get(position), true);
                        }
                    }).show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return chargeList.size();
    }

    /**
     * Sends a new amount for one charge, identified by spChargeId. The local record and the list
     * change only after a successful response with a non-null body.
     */
    final void updateChargeToServer(final View layoutProgressBar, final Context context,
                                    BuildingUnitCharge buildingUnitCharge,String amount) {

        BaseActivity.startProgress(layoutProgressBar);


        // When forceOnline returns true, no request is made. The progress view is stopped here so
        // it does not stay visible.
        if (ApiAccess.forceOnline(context,  0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).updateBuildingUnitShareFix(buildingUnitCharge.spChargeId,amount).enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Stopped before the branch so both the success path and the error path clear the
                // overlay.
                BaseActivity.stopProgress(layoutProgressBar);
                String errorMessage;
                if (response.isSuccessful() && response.body() != null) {
                    // The local amount is taken from the value that was sent, not from the
                    // response body, and then persisted with update().
                    buildingUnitCharge.setAmount(amount);
                    buildingUnitCharge.update();

                    notifyDataSetChanged();
                } else {
                    String errorJSONResponse;
                    // Error bodies are parsed as JSON with a string msg field. A null error body,
                    // invalid JSON, a missing key or a non-string value each fall into the catch
                    // and show the generic try-again text.
                    try {
                        errorJSONResponse = response.errorBody().string();
                        final JSONObject jObjError = new JSONObject(errorJSONResponse);
                        errorMessage = (String) jObjError.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(R.string.try_again);
                    }
                    new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A transport failure shows only the generic try-again toast; the local record
                // stays unchanged.
                BaseActivity.stopProgress(layoutProgressBar);
                String errorMessage = context.getString(R.string.try_again);
                new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Deletes one charge on the server, passing spChargeId as a string. finish is true only from
     * the single-charge branch in onBindViewHolder and closes the host activity after success.
     */
    void deleteChargeToServer(final Context context, final BuildingUnitCharge selectedItem, final boolean finish) {
        BaseActivity.startProgress(layoutProgressBar);

        if(ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }

        RetrofitClient.getApiService(context).deleteBuildingUnitShareFix(String.valueOf(selectedItem.spChargeId)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                String errorMessage;
                if (response.isSuccessful()&&response.body()!=null) {
                    // The local record is deleted first. List.remove(Object) then matches by
                    // equals, and selectedItem is the instance taken from chargeList, so it is
                    // found.
                    selectedItem.delete();
                    chargeList.remove(selectedItem);
                    notifyDataSetChanged();
                    // Removing a charge can leave a unit without one, so
                    // ChargeViewActivity.addUnit is shown whenever any unit still lacks a charge.
                    // It is null once that screen is destroyed.
                    if (ChargeViewActivity.addUnit != null)
                        ChargeViewActivity.addUnit.setVisibility(ChargeViewActivity.getUnitListWithoutCharge(chargeList, Building.get(selectedItem.buildingId)).size() == 0 ? View.GONE : View.VISIBLE);
                    // Only reached from the last-charge case, where the list has just become
                    // empty. The cast requires the context to be an Activity.
                    if (finish) {
                        ((Activity) context).finish();
                    }
                } else {
                    String errorJSONResponse;
                    try {
                        errorJSONResponse = response.errorBody().string();
                        final JSONObject jObjError = new JSONObject(errorJSONResponse);
                        errorMessage = (String) jObjError.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(R.string.try_again);
                    }
                    // Delete errors appear in a dialog titled with the error string, whereas
                    // update errors use a toast.
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, errorMessage, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Transport failures leave the list and local record as they were and show the
                // generic try-again toast.
                BaseActivity.stopProgress(layoutProgressBar);
                String errorMessage = context.getString(R.string.try_again);
                new MessageToast(context, errorMessage).show(Toast.LENGTH_SHORT);
            }
        });
    }

}
