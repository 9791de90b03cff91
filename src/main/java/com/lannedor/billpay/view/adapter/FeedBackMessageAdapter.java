/*
 * Shows a conversation of SbFeedbackMessages as chat bubbles, each with its body text and a date
 * formatted by TimeUtil.getShamsidate. Messages of type user are drawn on the right with the
 * profile image of the first stored UserProfile, loaded by Glide. All other messages are drawn on
 * the left with a fixed sender icon. Each bind sets the visibility of both icon and triangle
 * views, so a recycled row never shows the other side's decoration.
 */
package com.lannedor.billpay.view.adapter;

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
import com.lannedor.billpay.data.db.UserProfile;
import com.lannedor.billpay.models.SbFeedbackMessages;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedBackMessageAdapter extends RecyclerView.Adapter<FeedBackMessageAdapter.Holder> {

    private Context context;
    private List<SbFeedbackMessages> messages;

    /**
     * The caller's ArrayList is stored as a List reference and read in place. getItemCount and
     * binding follow whatever it holds.
     */
    public FeedBackMessageAdapter(Context context, ArrayList<SbFeedbackMessages> messages) {
        this.context = context;
        this.messages = messages;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_view, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SbFeedbackMessages message = messages.get(position);

        holder.msgBody.setText(message.getBodyText());
        holder.msgDate.setText(TimeUtil.getShamsidate(message.getBodyDate(), true));

        // Only the user type is drawn on the right. Every other FeedBackMsgType value falls into
        // the left-hand sender branch.
        if (message.getType().equals(SbFeedbackMessages.FeedBackMsgType.user))
        {
            holder.iconImgUser.setVisibility(View.VISIBLE);
            holder.iconSender.setVisibility(View.GONE);

            // The avatar comes from the first entry of UserProfile.all(). With no stored profile,
            // or any other failure here, the exception is printed and the image view keeps its
            // previous content.
            try
            {
                Glide.with(context)
                        .load(((UserProfile) UserProfile.all().get(0)).getImageUrl())
                        .into(holder.iconImgUser);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // The right-hand bubble pairs with the right triangle, and the left triangle is
            // hidden.
            holder.msgLayout.setBackgroundResource(R.drawable.chat_background_right);
            holder.triangleLeft.setVisibility(View.GONE);
            holder.triangleRight.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.iconImgUser.setVisibility(View.GONE);
            holder.iconSender.setVisibility(View.VISIBLE);
            // Sender rows always use the same bundled icon, whatever the message content.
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

    public class Holder extends RecyclerView.ViewHolder {
        TextView msgBody, msgDate;
        RelativeLayout msgLayout, body_layout_inner, iconSender;
        CircleImageView iconImgUser;
        ImageView iconImgSender, triangleLeft, triangleRight;

        public Holder(@NonNull View itemView) {
            super(itemView);

            msgBody = itemView.findViewById(R.id.body_text);
            msgDate = itemView.findViewById(R.id.body_date);
            msgLayout = itemView.findViewById(R.id.body_layout);
            iconImgUser = itemView.findViewById(R.id.icon_me_img);
            iconImgSender = itemView.findViewById(R.id.icon_sender_img);
            body_layout_inner = itemView.findViewById(R.id.body_layout_inner);
            iconSender = itemView.findViewById(R.id.icon_sender);
            triangleLeft = itemView.findViewById(R.id.triangle_left);
            triangleRight = itemView.findViewById(R.id.triangle_right);
        }
    }
}
