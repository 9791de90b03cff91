/*
 * Renders a RecyclerView of DailyOffer banners and routes taps on them. Each bind shows either a
 * Glide-loaded image or a looping Lottie animation with the offer title, both taken from the
 * offer's imageUrl. The whole banner is hidden when that URL is null or empty. The click listener
 * switches on the offer's action. For "url" it opens actionUrl in WebViewActivity or through
 * LinkUtils. For "page" it treats actionUrl as a screen key and starts an activity or loads a
 * fragment into MainActivity. Other actions do nothing. The static
 * BaseActivity.selectedBottomNavigationItem is reset to 0 before each fragment load.
 */
package com.lannedor.billpay.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.models.DailyOffer;
import com.lannedor.billpay.utils.LinkUtils;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.InquiryBillActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.UserFeedbackActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.WebViewActivity;
import com.lannedor.billpay.view.fragments.BuildingFragment.ListBuildingFragment;
import com.lannedor.billpay.view.fragments.FragmentEnergyList;
import com.lannedor.billpay.view.fragments.FragmentListMergedUnit;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DashboardBannerAdapter extends RecyclerView.Adapter<DashboardBannerAdapter.BannerViewHolder> {

    /**
     * Offers in display order; getItemCount and each bind read this list directly.
     */
    private ArrayList<DailyOffer> dailyOffers;
    private Context context;
    public static final String FACTOR_EXTRA = "factor_extra";

    /**
     * Holder caching the clickable banner layout, the image view, and the animation container with
     * its Lottie view and title.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout day_offer_layout, animation_view;
        ImageView dailyOfferImageView;
        LottieAnimationView dailyOfferAnimationView;
        TextView animation_title;

        public BannerViewHolder(View itemView) {
            super(itemView);
            day_offer_layout = itemView.findViewById(R.id.day_offer_layout);
            dailyOfferImageView = itemView.findViewById(R.id.day_offer_img);
            animation_view = itemView.findViewById(R.id.animation_view);
            dailyOfferAnimationView = itemView.findViewById(R.id.day_offer_animation);
            animation_title = itemView.findViewById(R.id.animation_title);
        }
    }

    public DashboardBannerAdapter(Context context, ArrayList<DailyOffer> dailyOffers) {
        this.context = context;
        this.dailyOffers = dailyOffers;
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.daily_offer_view, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {

        // Captured by the click lambda below, which reads its action fields when the banner is
        // tapped.
        final DailyOffer offer = dailyOffers.get(position);

        // The click listener sits on this layout, so a banner hidden for lacking an image URL also
        // cannot be tapped.
        holder.day_offer_layout
                .setVisibility(offer.getImageUrl() == null || offer.getImageUrl().equals("") ? View.GONE
                        : View.VISIBLE);

        // Any file type other than image falls into the animation branch.
        if (offer.getOfferFileType().equals(DailyOffer.OfferFileType.image)) {

            // Both branches set both visibilities, because a recycled holder may still show the
            // other view from its previous offer.
            holder.dailyOfferImageView.setVisibility(View.VISIBLE);
            holder.animation_view.setVisibility(View.GONE);
            Glide.with(context).load(offer.getImageUrl()).into(holder.dailyOfferImageView);

        } else {

            holder.dailyOfferImageView.setVisibility(View.GONE);
            holder.animation_view.setVisibility(View.VISIBLE);

            // Here imageUrl is the animation source. The title text is set only in this branch, so
            // image banners leave animation_title as it was.
            holder.dailyOfferAnimationView.setAnimationFromUrl(offer.getImageUrl());
            holder.dailyOfferAnimationView.playAnimation();
            holder.dailyOfferAnimationView.loop(true);
            holder.animation_title.setText(offer.getTitle());
        }

        /**
         * onClick banner image
         */
        holder.day_offer_layout.setOnClickListener(v -> {
            switch (offer.getAction()) {
                case "url":
                    // isWbView chooses between the in-app WebViewActivity, which also gets the
                    // offer title, and LinkUtils.open, which gets only the URL.
                    if (offer.isWbView()) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("extra_url", offer.getActionUrl());
                        intent.putExtra("extra_title", offer.getTitle());
                        context.startActivity(intent);
                    } else {
                        LinkUtils.open(context, offer.getActionUrl());
                    }
                    break;
                case "page":
                    switch (offer.getActionUrl()) {
                        case "new_bill":
                            // startActivityForResult exists only on Activity, so from any other
                            // context this entry does nothing. The result comes back to that
                            // activity under request code 1030.
                            if (context instanceof Activity) {
                                Intent intent = new Intent(context, PayBillActivity.class);
                                ((Activity) context).startActivityForResult(intent, 1030);
                            }
                            break;
                        case "inquiry":
                            Intent inquiryIntent = new Intent(context, InquiryBillActivity.class);
                            context.startActivity(inquiryIntent);
                            break;
                        case "new_feedback":
                            context.startActivity(new Intent(context, UserFeedbackActivity.class));
                            break;
                        case "buildings_list":
                            // Set to 0 before loadFragment, as in every fragment case here, since
                            // the field is static and shared through BaseActivity.
                            BaseActivity.selectedBottomNavigationItem = 0;
                            MainActivity.loadFragment(context, new ListBuildingFragment(),
                                    Shortcut.fragmentsTagName.ListBuildingFragment.toString());
                            break;
                        case "energy_list":
                            BaseActivity.selectedBottomNavigationItem = 0;
                            // Unlike buildings_list, this case and units_list pass a null tag to
                            // loadFragment.
                            MainActivity.loadFragment(context, new FragmentEnergyList(), null);
                            break;
                        case "car":
                            // The car page opens only when ApiAccess.forceOnline returns false.
                            if (!ApiAccess.forceOnline(context, 0, true)) {
                                // The value stored under the "TOKEN" preference, or an empty
                                // string if none, is appended to this base URL.
                                openCarLink("https://billpay.example/api/car/select?type=sabzpardaz&userToken=",
                                        Pref.get(context, "TOKEN", ""));
                            }
                            break;
                        case "units_list":
                            BaseActivity.selectedBottomNavigationItem = 0;
                            MainActivity.loadFragment(context, new FragmentListMergedUnit(), null);
                            break;
                        // Unknown page keys, like no_action and unknown actions, leave the tap
                        // without effect.
                        default:
                            break;
                    }
                    break;
                case "no_action":
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Opens baseUrl with id appended in WebViewActivity, titled with the car_link string resource.
     */
    private void openCarLink(String baseUrl, String id) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_url", baseUrl + id);
        intent.putExtra("extra_title", context.getResources().getString(R.string.car_link));
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return dailyOffers.size();
    }
}
