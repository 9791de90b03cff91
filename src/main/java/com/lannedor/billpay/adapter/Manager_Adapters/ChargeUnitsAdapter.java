/*
 * Lists one BuildingUnitCharge per row and lets the user edit or delete each share on the server.
 * A row's title is its unit name with the occupant or owner name, and its amount is shown with
 * thousands separators. Edit opens a DialogConfirm for a new amount and calls
 * updateChargeToServer. Delete asks for confirmation and calls deleteChargeToServer, with finish
 * set to true when the row is the only one left. Both server methods show layoutProgressBar while
 * the request runs. They change the local record and chargeList, then refresh, only when the
 * server reports success.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.managerActivities.ChargeViewActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnitCharge;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.dialog.DialogConfirm;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCharge;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;

import java.util.List;

public class ChargeUnitsAdapter extends RecyclerView.Adapter<ChargeUnitsAdapter.MyHolder> {

	/**
	 * This is the caller's own list object. deleteChargeToServer removes items from it, so the
	 * caller sees those removals too.
	 */
	List<BuildingUnitCharge> chargeList;
	Context context;
	View layoutProgressBar;
	/**
	 * Holds the latest edit dialog in a field so the accept callback can look up the dialog's
	 * edittext view.
	 */
	DialogConfirm dialog;
	
	public ChargeUnitsAdapter (Context context, View layoutProgressBar, List<BuildingUnitCharge> chargeList) {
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


    /**
     * Holds the row views. The edit and delete icons get their listeners in onBindViewHolder, not
     * here.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView subTitle;

        ImageView edit;
        ImageView delete;

        public MyHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.txt_title);
            subTitle = (TextView) view.findViewById(R.id.txt_content);

            edit = (ImageView) view.findViewById(R.id.edit);
            delete = (ImageView) view.findViewById(R.id.delete);
        }

        @Override
        public void onClick(View v) {

        }
    }



	@Override
	public void onBindViewHolder(MyHolder holder, final int position) {

	    // Tenant units are titled with the occupant name and all other units with the owner name.
	    // BuildingUnits.get is called with the row's spUnitId for each field, so it must find a
	    // unit for every charge in the list.
	    if(BuildingUnits.get(chargeList.get(position).spUnitId).occupantType.equals(BuildingUnits.OccupantType.tenant)) {
	        holder.title.setText(BuildingUnits.get(chargeList.get(position).spUnitId).name + " - " + BuildingUnits.get(chargeList.get(position).spUnitId).occupantName);
        }
	    else{
            holder.title.setText(BuildingUnits.get(chargeList.get(position).spUnitId).name + " - " + BuildingUnits.get(chargeList.get(position).spUnitId).ownerName);
        }


		// amount is stored as a string. It is parsed as a long so Utils.addThousandsSeparator can
		// group its digits before a fixed suffix is appended.
		holder.subTitle.setText(Utils.addThousandsSeparator(Long.parseLong(chargeList.get(position).amount)) + " \u0631\u06cc\u0627\u0644");


        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog = new DialogConfirm(context.getResources().getString(R.string.enter_amount), "", true, false, context, true, null, new DialogConfirm.OnAcceptListener() {
                    @Override
                    public void onAccept(final DialogInterface dialogInterface) {

                        // The input is found through the dialog field, not through
                        // dialogInterface. An empty entry is ignored and no request is sent.
                        final EditText text = (EditText) dialog.findViewById(R.id.edittext);
                        if(text.getText().toString().length() > 0) {

                            // The entered text passes through
                            // NumberTextWatcherForThousand.trimCommaOfString before it becomes the
                            // amount sent and stored.
                            updateChargeToServer(layoutProgressBar, context, chargeList.get(position), NumberTextWatcherForThousand.trimCommaOfString(text.getText().toString()));
                        }
                    }
                },true, context.getResources().getString(R.string.amount));

                dialog.show();
            }
        });


        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When more than one share is left, only this unit's share is deleted and the
                // screen stays open.
                if(chargeList.size() > 1) {
                    // The are_you_sure resource is a format pattern, filled here with the charge
                    // title.
                    new MaterialDeleteDialog(context, context.getResources().getString(R.string.delete), String.format(context.getResources().getString(R.string.are_you_sure), chargeList.get(position).title), true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(final DialogInterface dialogInterface) {

                            deleteChargeToServer(context, chargeList.get(position), false);
                        }
                    }).show();
                }
                else {
                    // Deleting the last unit share removes the whole charge and closes the screen
                    new MaterialDeleteDialog(context, context.getResources().getString(R.string.delete), context.getResources().getString(R.string.are_you_sure_total_charge), true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(final DialogInterface dialogInterface) {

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
     * Sends a new fixed share amount for one charge. The local record changes only after the
     * server reports success, so a failed call leaves the row as it was.
     */
    private void updateChargeToServer(final View layoutProgressBar, final Context context, final BuildingUnitCharge charge, final String amount) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            // When forceOnline returns true, the request is not sent, so the spinner started just
            // above must be stopped here before returning.
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiCharge apiCharge = new ApiCharge(context);
            apiCharge.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object result) {
                    // The spinner is stopped first, on success and on failure alike.
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // This is the same comma-stripped string that was sent, so after
                        // notifyDataSetChanged the row shows the value the server accepted.
                        charge.setAmount(amount);
                        charge.update();
                        notifyDataSetChanged();
                    } else
                        new MessageToast(context, message).show(0);
                }
            });
            apiCharge.updateBuildingUnitShareFix(charge.spChargeId, amount);
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }


    /**
     * Deletes one unit share on the server. When finish is true, the hosting screen is closed
     * after success, so in that case context must be an Activity because of the cast.
     */
    void deleteChargeToServer(final Context context, final BuildingUnitCharge charge, final boolean finish) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiCharge apiCharge = new ApiCharge(context);
            apiCharge.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object result) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        charge.delete();
                        // Removing the charge from chargeList drops its row at the refresh below.
                        // It also changes the caller's list, which is the same object.
                        chargeList.remove(charge);
                        notifyDataSetChanged();
                        // ChargeViewActivity.addUnit is a static view that may be null. When it is
                        // set, it is hidden if getUnitListWithoutCharge finds no unit of the
                        // charge's building left without a charge, and shown otherwise.
                        if (ChargeViewActivity.addUnit != null)
                            ChargeViewActivity.addUnit.setVisibility((ChargeViewActivity.getUnitListWithoutCharge(chargeList,
                                    Building.get(charge.buildingId)).size() == 0) ? View.GONE : View.VISIBLE);
                        if (finish)
                            ((Activity)context).finish();
                    } else {
                        // A server failure on delete shows a dialog with the error title and the
                        // server's message, while update failures use a toast.
                        String errorMessage = context.getResources().getString(R.string.error);

                        new MaterialMessageDialog(context, errorMessage, message, true).show();
                    }
                }
            });
            apiCharge.deleteBuildingUnitShareFix(charge);
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }
}
