/*
 * Shows a list of image file names as a scrolling column of pictures, one image view per row. Each
 * image is loaded by Glide from a fixed remote folder joined with the name at that position.
 */
package com.zenvolix.babaprayer.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zenvolix.babaprayer.R;

import java.util.List;

public class DetailedSocialImagesAdapter extends RecyclerView.Adapter<DetailedSocialImagesAdapter.SocialImagesHolder> {
    private Context ctx;
    private List<String> images;

    /**
     * Package-private, so only classes in this package create it. The list reference is kept as
     * given, and its size drives getItemCount.
     */
    DetailedSocialImagesAdapter(Context cx, List<String> strings) {
        ctx = cx;
        images = strings;
    }

    @NonNull
    @Override
    public SocialImagesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.detailed_social_images_row, parent, false);
        return new SocialImagesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SocialImagesHolder holder, int position) {

        // Glide decodes the remote file to a bitmap and sets it on the row's image view, replacing
        // whatever a recycled holder showed before.
        Glide.with(ctx)
                .asBitmap()
                .load("http://images.example/saibaba/ci/uploads/social_activity/" + images.get(position))
                .into(holder.detailedSocialImages);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class SocialImagesHolder extends RecyclerView.ViewHolder {
        ImageView detailedSocialImages;

        SocialImagesHolder(View itemView) {
            super(itemView);
            detailedSocialImages = itemView.findViewById(R.id.detailed_social_images);
        }
    }
}
