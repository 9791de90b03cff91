/*
 * Lists the per-unit read statuses of a board notice in a RecyclerView, with the board title as
 * the dialog title and the button row hidden. The constructor casts the passed object to a list of
 * ReadUserBoard and binds it through ReadUserBoardAdapter to the RecyclerView that ui_init
 * created.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.ReadUserBoard;
import com.lannedor.billpay.view.adapter.Manager_Adapters.ReadUserBoardAdapter;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;

import java.util.ArrayList;

public class DialogBoardReadUserList extends MaterialBaseDialog {

    ArrayList<ReadUserBoard> readUserBoardArrayList;
    RecyclerView recyclerView;
    Context context;

    public DialogBoardReadUserList(Context context, Object object, String title) {
        super(context, object);
        // Only the ArrayList type is checked by this cast. Element types are not verified until
        // the adapter reads them.
        readUserBoardArrayList = (ArrayList<ReadUserBoard>) object;
        this.context = context;
        ReadUserBoardAdapter readUserBoardAdapter = new ReadUserBoardAdapter(context, readUserBoardArrayList);
        recyclerView.setAdapter(readUserBoardAdapter);
        setTitle(title);

    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.board_read_user_layout);
        recyclerView = findViewById(R.id.user_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Declares that item changes do not change the RecyclerView's own size, so it can skip
        // relayout when items change.
        recyclerView.setHasFixedSize(true);
        getButtonsLayout().setVisibility(View.GONE);
    }

    @Override
    public void setObject() {

    }
}
