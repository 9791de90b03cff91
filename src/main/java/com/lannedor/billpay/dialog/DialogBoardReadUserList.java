/*
 * Lists ReadUserBoard rows, one per building unit with its read status, in a vertical RecyclerView
 * titled with the board title. The button bar is hidden.
 */
package com.lannedor.billpay.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.adapter.Manager_Adapters.ReadUserBoardAdapter;
import com.lannedor.billpay.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.models.ReadUserBoard;

import java.util.ArrayList;

public class DialogBoardReadUserList extends MaterialBaseDialog {

	RecyclerView recyclerView;
	Context context;
	ArrayList<ReadUserBoard> readUserBoardArrayList;

	public DialogBoardReadUserList(Context context, Object object, String bordTitle) {
		super(context, object);
		// The caller must pass an ArrayList of ReadUserBoard. The cast is unchecked, so a list
		// with another element type fails only later, when the adapter reads it.
		readUserBoardArrayList = (ArrayList<ReadUserBoard>) object;
		this.context = context;
		ReadUserBoardAdapter readUserBoardAdapter = new ReadUserBoardAdapter(context, readUserBoardArrayList);
		recyclerView.setAdapter(readUserBoardAdapter);
		setTitle(bordTitle);
	}

	@Override
	protected void ui_init() {
		super.ui_init();
		setContentView(R.layout.board_read_user_layout);
		recyclerView = findViewById(R.id.user_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Tells RecyclerView that adapter changes do not alter the list view's own size, which
		// lets it skip a relayout.
		recyclerView.setHasFixedSize(true);
		getButtonsLayout().setVisibility(View.GONE);
	}

	@Override
	public void setObject() {

	}
}
