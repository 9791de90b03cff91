/*
 * Lists DisableSmsBillCode entries by bill code, each with a company icon, and lets the user
 * remove one after confirming in a MaterialDeleteDialog. Removal runs through
 * deleteBillFromBlackList. It shows the shared progress view and sends the request with Retrofit.
 * Only a successful response with a body drops the entry from the list, calls delete() on it and
 * redraws the list. Failed or rejected requests leave the list as it was and show a short toast.
 * The adapter also hooks D-pad up and down keys on the RecyclerView it is attached to.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.DisableSmsBillCode;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DisablePayBillItemAdapter extends RecyclerView.Adapter<DisablePayBillItemAdapter.MyCardHolder> {
    private Context context;
    private List<DisableSmsBillCode> disableSmsBillCodes;
    /**
     * Shared progress view passed in by the caller. It is shown when a delete request starts and
     * hidden on every exit path of the request.
     */
    View layoutProgressBar;

    public class MyCardHolder extends RecyclerView.ViewHolder {
        TextView tv;
        ImageView remove, icon;


        public MyCardHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.textView);
            remove = (ImageView) view.findViewById(R.id.remove);
            icon = view.findViewById(R.id.icon);


        }
    }


    public DisablePayBillItemAdapter(Context context, List<DisableSmsBillCode> disableSmsBillCodes, View layoutProgressBar) {
        this.context = context;
        this.disableSmsBillCodes = disableSmsBillCodes;
        this.layoutProgressBar=layoutProgressBar;

    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_disable_paybill, parent, false);


        return new MyCardHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyCardHolder holder, final int position) {

        final DisableSmsBillCode disableSmsBillCode = disableSmsBillCodes.get(position);


        holder.tv.setText(String.valueOf(disableSmsBillCode.billCode));
        // The icon array is indexed by the ordinal of the company that Bill.getAutoBillCompany
        // derives from the bill code. The array therefore needs one entry per company enum
        // constant.
        holder.icon.setImageResource(Bill.ICON_RES_BILL_COLORED[Bill.getAutoBillCompany(disableSmsBillCode.billCode).ordinal()]);
        holder.tv.setTypeface(Static.Fonts.getfontMedium());
        // The flags are ORed onto the current ones, so flags already set on the TextView are kept
        // while antialiasing, subpixel text and kerning are added.
        holder.tv.setPaintFlags(holder.tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                (new MaterialDeleteDialog(context, context.getResources().getString(R.string.delete), String.format(context.getResources().getString(R.string.are_you_sure), String.valueOf(disableSmsBillCode.billCode)), true, new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface di) {

                        deleteBillFromBlackList(context,disableSmsBillCode);
                    }
                })).show();

            }
        });
    }


    @Override
    public int getItemCount() {
        return disableSmsBillCodes.size();
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only key-down events for D-pad down and up are handled, mapped to +1 and -1. Every other
        // key and every key-up returns false, so the event is not consumed here.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return DisablePayBillItemAdapter.this.tryMoveSelection(layoutManager, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return DisablePayBillItemAdapter.this.tryMoveSelection(layoutManager, -1);
                    }
                }
                return false;
            }
        });
    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        return false;
    }


    /**
     * Deletes one code on the server and mirrors the result locally. The local list and record
     * change only after the server confirms.
     */
    public void deleteBillFromBlackList(final Context context, final DisableSmsBillCode disableSmsBillCode) {

        BaseActivity.startProgress(layoutProgressBar);

        // When forceOnline returns true, the request is not sent. The progress view is stopped
        // first so it does not stay visible.
        if (ApiAccess.forceOnline(context, 0, true))
        {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }


        Call<Object> call = RetrofitClient.getApiService(context).deleteBillFromBlackList(String.valueOf(disableSmsBillCode.billCode));



        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                // A response counts as success only if it is 2xx and its body is non-null. An
                // empty body takes the error path even on a 2xx status.
                if (response.isSuccessful() && response.body() != null) {
                    disableSmsBillCodes.remove(disableSmsBillCode);
                    disableSmsBillCode.delete();
                    DisablePayBillItemAdapter.this.notifyDataSetChanged();

                } else {

                    String msg;
                    try {
                        // The toast shows the "msg" field of the JSON error body. A null error
                        // body, unparsable JSON, a missing field or a non-string value throws, and
                        // the message falls back to try_again.
                        msg = (String) new JSONObject(response.errorBody().string()).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    MessageToast toast = new MessageToast(context, msg);
                    toast.show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {


                // Transport failures never touch the list. They only stop the progress view and
                // show the generic retry message.
                BaseActivity.stopProgress(layoutProgressBar);

                String msg = context.getString(R.string.try_again);

                MessageToast toast = new MessageToast(context, msg);
                toast.show(Toast.LENGTH_SHORT);

            }


        });
    }

}
