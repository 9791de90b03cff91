/*
 * Lists inbox messages with a title, body, date, type icon and read marker, and opens a message
 * when its row is tapped. onBindViewHolder fills each row from its MessageBox. The click listener
 * starts NotificationMessageViewActivity with the message id, then marks the same object read and
 * calls update() on it.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.MessageBox;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.NotificationMessageViewActivity;

import java.util.List;

public class MessageBoxAdapter extends RecyclerView.Adapter<MessageBoxAdapter.MyCardHolder> {

    private List<MessageBox> messageBoxes;
    private Context context;

    public MessageBoxAdapter(Context context, List<MessageBox> messageBoxes) {
        this.context = context;
        this.messageBoxes = messageBoxes;
    }


    @NonNull
    @Override
    public MyCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
          View view  = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_box_list_row, parent, false);


        return new MyCardHolder(view);
    }



    @Override
    public void onBindViewHolder(@NonNull MyCardHolder holder, int position) {
        final MessageBox messageBox = messageBoxes.get(position);

        holder.title.setText(messageBox.getTitle());
        // Selecting the title lets a TextView marquee scroll when the layout ellipsizes with
        // marquee, because a marquee does not run on an unselected view.
        holder.title.setSelected(true);
        holder.description.setText(messageBox.getMessage());
        holder.date.setText(TimeUtil.getShamsidate(messageBox.getCreatedDate()));
        // Only the normal type gets the normal icon; every other type shows the warning icon.
        holder.icon.setImageResource((messageBox.getType()== MessageBox.MessageBoxType.normal)?R.mipmap.notification_type_normal:R.mipmap.notification_type_warning);
        // Read messages get a gray dot and any other status gets a red one. The status is read as
        // a field, so a null status throws NullPointerException.
        holder.readStatus.setBackgroundResource((messageBox.status.equals(MessageBox.MessageStatus.read))?
                                                 R.drawable.circle_gray_pressed : R.drawable.circle_red);

        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is changed on the same MessageBox object held in the list, so the
                // next bind of this row draws it as read.
                Intent intent = new Intent(context, NotificationMessageViewActivity.class);
                intent.putExtra(NotificationMessageViewActivity.EXTRA_NOTIFICATION_ID,messageBox.id);
                context.startActivity(intent);
                messageBox.setStatus(MessageBox.MessageStatus.read);
                messageBox.update();
            }
        });

    }


    @Override
    public int getItemCount() {
        return messageBoxes.size();
    }


    public class MyCardHolder extends RecyclerView.ViewHolder {

        TextView description;
        TextView title;
        TextView date;
        ImageView icon;
        View list_layout;
        /**
         * View whose background drawable shows the read state.
         */
        View readStatus;

        public MyCardHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            icon = itemView.findViewById(R.id.icon);
            list_layout = itemView.findViewById(R.id.list_layout);
            readStatus = itemView.findViewById(R.id.read_status);
        }
    }
}
