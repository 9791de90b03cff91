/*
 * Shows feedback messages as a chat: messages of type user sit on the right with the user's avatar
 * and right-hand tail, and every other type sits on the left with the sender icon and left-hand
 * tail. Each message's date is formatted through TimeUtil. The message list is held by reference,
 * and the adapter does not change it.
 */
package com.lannedor.billpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.UserProfile;
import com.lannedor.billpay.models.SbFeedbackMessages;
import com.lannedor.billpay.tools.ImageTools;
import com.lannedor.billpay.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedBackMessageAdapter extends RecyclerView.Adapter<FeedBackMessageAdapter.Holder> {
    private Context context;
    private List<SbFeedbackMessages> messages;

    /**
     * Keeps the given list as is, so later changes by the caller appear after a notify call.
     */
    public FeedBackMessageAdapter(Context context, ArrayList<SbFeedbackMessages> messages) {
        this.context = context;
        this.messages = messages;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_feedback_view, viewGroup, false);
        Holder myHolder = new Holder(v);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        SbFeedbackMessages message = messages.get(i);
        holder.msgBody.setText(message.getBodyText());
        // The true flag is passed through to TimeUtil, which decides how the date is written.
        holder.msgDate.setText(TimeUtil.getShamsidate(message.getBodyDate(),true));
        // Each branch sets the visibility of both icon containers and both triangles, so a
        // recycled row shows only one side.
        if (message.getType().equals(SbFeedbackMessages.FeedBackMsgType.user)) {
            holder.iconMe.setVisibility(View.VISIBLE);
            holder.iconSender.setVisibility(View.GONE);
            // The default user icon is set before any download starts, so a recycled row does not
            // keep another row's image.
            holder.iconImgUser.setImageResource(R.mipmap.feedback_circle_icon_user);
            holder.msgLayout.setBackgroundResource(R.drawable.chat_background_right);
            holder.triangleLeft.setVisibility(View.GONE);
            holder.triangleRight.setVisibility(View.VISIBLE);
            // Only the first UserProfile record is used, and only when one exists; its image URL
            // and the icon view are handed to DownloadImageTask.
            if (UserProfile.all().size() > 0 && UserProfile.all().get(0) != null)
                new ImageTools.DownloadImageTask(holder.iconImgUser)
                        .execute(((UserProfile) UserProfile.all().get(0)).getImageUrl());

        } else {
            holder.iconMe.setVisibility(View.GONE);
            holder.iconSender.setVisibility(View.VISIBLE);
            // Messages of any other type get the fixed sender icon and the left-side bubble
            // background.
            holder.iconImgSender.setImageResource(R.mipmap.feedback_icon_sabzpardaz);
            holder.msgLayout.setBackgroundResource(R.drawable.chat_background_left);
            holder.triangleLeft.setVisibility(View.VISIBLE);
            holder.triangleRight.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Holds every view of one message row; body_layout_inner is looked up but not changed while
     * binding.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView msgBody;
        TextView msgDate;

        RelativeLayout msgLayout;
        ImageView triangleLeft;
        ImageView triangleRight;

        RelativeLayout iconMe;
        ImageView iconImgUser;
        RelativeLayout iconSender;
        ImageView iconImgSender ;
        RelativeLayout body_layout_inner;

        public Holder(@NonNull View view) {
            super(view);
            msgBody = view.findViewById(R.id.body_text);
            msgDate = view.findViewById(R.id.body_date);
            msgLayout = view.findViewById(R.id.body_layout);
            iconImgUser = view.findViewById(R.id.icon_me_img);
            iconImgSender = view.findViewById(R.id.icon_sender_img);
            iconMe = view.findViewById(R.id.icon_me);
            body_layout_inner = view.findViewById(R.id.body_layout_inner);
            iconSender = view.findViewById(R.id.icon_sender);
            triangleLeft = view.findViewById(R.id.triangle_left);
            triangleRight = view.findViewById(R.id.triangle_right);
        }
    }
}
