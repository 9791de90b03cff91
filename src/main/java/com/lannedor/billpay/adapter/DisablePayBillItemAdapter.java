/*
 * Lists bill codes held as DisableSmsBillCode records, each with its code and the coloured icon of
 * the company derived from that code. Tapping a row's remove icon opens a confirmation dialog;
 * accepting sends a delete request through ApiDisableSmsPayBill while the shared progress view is
 * shown. On a success result the record is removed from the adapter's list, deleted from storage
 * and the list redrawn; any other result shows the server message. When attached, it also installs
 * a D-pad key listener on the RecyclerView.
 */
package com.lannedor.billpay.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.DisableSmsBillCode;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiDisableSmsPayBill;
import com.lannedor.billpay.utils.animation.MessageToast;

import java.util.List;

public class DisablePayBillItemAdapter extends RecyclerView.Adapter<DisablePayBillItemAdapter.MyCardHolder> {
    private Context context;
    /**
     * Held by reference, so successful deletions also remove entries from the caller's list.
     */
    private List<DisableSmsBillCode> disableSmsBillCodes;
    /**
     * Progress overlay started and stopped through BaseActivity around each delete request.
     */
    View layoutProgressBar;

    public DisablePayBillItemAdapter(Context context, List<DisableSmsBillCode> disableSmsBillCodes,
                                     View layoutProgressBar) {
        this.context = context;
        this.disableSmsBillCodes = disableSmsBillCodes;
        this.layoutProgressBar = layoutProgressBar;
    }

    @NonNull
    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_disable_paybill, viewGroup, false);
        MyCardHolder myholder = new DisablePayBillItemAdapter.MyCardHolder(v);
        return myholder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyCardHolder myCardHolder, int i) {
        final DisableSmsBillCode disableSmsBillCode = disableSmsBillCodes.get(i);

        myCardHolder.tv.setText(String.valueOf(disableSmsBillCode.billCode));
        // The company enum's ordinal indexes ICON_RES_BILL_COLORED, so that array's order must
        // follow the enum's order.
        myCardHolder.icon.setImageResource(Bill.ICON_RES_BILL_COLORED[Bill.getAutoBillCompany(disableSmsBillCode.billCode).ordinal()]);

        myCardHolder.tv.setTypeface(Static.Fonts.getfontMedium());
        // OR-ing keeps any paint flags already set and adds subpixel, anti-alias and kerning.
        myCardHolder.tv.setPaintFlags(myCardHolder.tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        myCardHolder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The are_you_sure text takes the bill code as its format argument; only accepting
                // the dialog triggers the delete.
                final MaterialDeleteDialog deleteDialog = new MaterialDeleteDialog(context,
                        context.getResources().getString(R.string.delete),
                        String.format(context.getResources().getString(R.string.are_you_sure), String.valueOf(disableSmsBillCode.billCode)),
                        true, new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        deleteBillFromBlackList(context, disableSmsBillCode);
                    }
                });
                deleteDialog.show();
            }
        });
    }

    /**
     * Every exit path stops the progress view: the early return, the result callback and the catch
     * block.
     */
    public void deleteBillFromBlackList(final Context context, final DisableSmsBillCode disableSmsBillCode) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            // When forceOnline returns true, the request is not sent and the progress view is
            // stopped at once.
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiDisableSmsPayBill apiDisableSmsPayBill = new ApiDisableSmsPayBill(context);
            apiDisableSmsPayBill.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String ResultMessage, Object ResultTag) {
                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        // Removed from the list before notifyDataSetChanged so the redraw no
                        // longer shows the row; the record is also deleted from storage.
                        disableSmsBillCodes.remove(disableSmsBillCode);
                        disableSmsBillCode.delete();
                        notifyDataSetChanged();
                    } else new MessageToast(context, ResultMessage).show(0);
                    BaseActivity.stopProgress(layoutProgressBar);
                }
            });
            apiDisableSmsPayBill.deleteBillFromBlackList(disableSmsBillCode.billCode);
        } catch (Exception ex) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Returns false, so the D-pad event is reported as not handled.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        return false;
    }

    @Override
    public int getItemCount() {
        return disableSmsBillCodes.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Acts only on key-down: D-pad down maps to direction 1 and up to -1; key-up events and
        // other keys return false.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            return tryMoveSelection(lm, 1);
                        case KeyEvent.KEYCODE_DPAD_UP:
                            return tryMoveSelection(lm, -1);
                    }
                }
                return false;
            }
        });
    }

    public class MyCardHolder extends RecyclerView.ViewHolder {
        ImageView remove;
        ImageView icon;
        TextView tv;

        public MyCardHolder(View v) {
            super(v);
            tv = v.findViewById(R.id.textView);
            remove = v.findViewById(R.id.remove);
            icon = v.findViewById(R.id.icon);
        }
    }
}
