/*
 * Renders notifications as two kinds of row, chosen by each item's type string. Plain rows show a
 * title and message; update rows add a button leading to the app's store listing. getItemViewType
 * maps the type to 0 or 1, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts the holder back by the same number. The context is captured from the
 * parent when holders are created and later used by the update button.
 */
package com.zenvolix.babaprayer.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.models.NotificationDetails;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set in onCreateViewHolder, so it exists only once the first holder has been created; the
     * update button's listener relies on it.
     */
    private Context ctx;
    private List<NotificationDetails> notificationDetails;

    public NotificationAdapter(List<NotificationDetails> notificationDetails) {
        this.notificationDetails = notificationDetails;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ctx = parent.getContext();
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_offers_row, parent, false);
                return new OfferViewHolder(view);
            case 1:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_updates_row, parent, false);
                return new UpdateViewHolder(view1);
            // Not reached in practice, since getItemViewType only returns 0 or 1.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast matches the holder built for the same view type in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 0:
                OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
                offerViewHolder.offerTitle.setText(notificationDetails.get(position).getNoti_title());
                offerViewHolder.offerMsg.setText(notificationDetails.get(position).getNoti_msg());
                break;
            case 1:
                UpdateViewHolder updateViewHolder = (UpdateViewHolder) holder;
                updateViewHolder.updateTitle.setText(notificationDetails.get(position).getNoti_title());
                updateViewHolder.updateMsg.setText(notificationDetails.get(position).getNoti_msg());
                // A fresh listener replaces the previous one each time a recycled holder is bound.
                updateViewHolder.updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tries the store app's own scheme for this package first. If no activity
                        // handles it, the ActivityNotFoundException branch opens the store's web
                        // page in a browser instead.
                        String packageName = ctx.getPackageName();
                        try {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenvolix.babaprayer")));
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return notificationDetails.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type strings other than "notification" and "update" fall back to the plain row.
        switch (notificationDetails.get(position).getNoti_type()) {
            case "notification":
                return 0;
            case "update":
                return 1;
            default:
                return 0;

        }
    }

    class OfferViewHolder extends RecyclerView.ViewHolder {
        TextView offerTitle;
        TextView offerMsg;

        OfferViewHolder(View itemView) {
            super(itemView);
            offerTitle = itemView.findViewById(R.id.offer_title_notifi);
            offerMsg = itemView.findViewById(R.id.offer_msg_notifi);
        }
    }

    class UpdateViewHolder extends RecyclerView.ViewHolder {
        TextView updateTitle;
        TextView updateMsg;
        Button updateBtn;

        UpdateViewHolder(View itemView) {
            super(itemView);
            updateTitle = itemView.findViewById(R.id.update_title_notifi);
            updateMsg = itemView.findViewById(R.id.update_msg_notifi);
            updateBtn = itemView.findViewById(R.id.update_btn_notifi);
        }
    }
}
