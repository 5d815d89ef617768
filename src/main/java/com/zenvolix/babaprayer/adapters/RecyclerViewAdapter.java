/*
 * Binds a list of SocialFragmentModel rows to a list item layout. Each row shows an activity name
 * and date plus its own horizontally scrolling image strip. The constructor stores the list
 * reference it is given, and getItemCount and onBindViewHolder read that list directly, so later
 * changes to it show only after the caller notifies the adapter.
 */
package com.zenvolix.babaprayer.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvolix.babaprayer.R;
import com.zenvolix.babaprayer.models.SocialFragmentModel;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
{
    private Context mContext;
    private List<SocialFragmentModel> modelList;


    public RecyclerViewAdapter(Context mContext, List<SocialFragmentModel> modelList)
    {
        this.mContext = mContext;
        this.modelList = modelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // still passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_activity_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {

        SocialFragmentModel rowModel = modelList.get(position);

        holder.activityName.setText(rowModel.getActivityName());
        holder.activityDate.setText(rowModel.getActivityDate());
        // A new DetailedSocialImagesAdapter is created on each bind, so a recycled holder drops
        // the previous row's images.
        holder.imagesRecycler.setAdapter(new DetailedSocialImagesAdapter(mContext, rowModel.getDetailedImagesList()));
    }

    @Override
    public int getItemCount()
    {
        return modelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView likeBtn;
        TextView activityName;
        TextView activityDate;
        RecyclerView imagesRecycler;

        ViewHolder(View itemView)
        {
            super(itemView);

            likeBtn = itemView.findViewById(R.id.like_buton);
            activityName = itemView.findViewById(R.id.activity_name);
            activityDate = itemView.findViewById(R.id.activity_date);
            imagesRecycler = itemView.findViewById(R.id.images_recycler);

            // The horizontal layout manager is set once per holder, so each bind only needs to
            // swap the inner adapter.
            imagesRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
