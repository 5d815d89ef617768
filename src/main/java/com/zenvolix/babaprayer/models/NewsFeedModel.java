/*
 * Holds one news feed item: a type, a file name, an image URL and a video URL. All four are set
 * only by the constructor and exposed through getters, so the item cannot change after it is
 * built.
 */
package com.zenvolix.babaprayer.models;

public class NewsFeedModel {
    private String type,fileName;
    private String imageUrl;
    private String videoUrl;

    public NewsFeedModel(String type, String fileName,String imageUrl,String videoUrl) {
        this.type = type;
        this.fileName = fileName;
        this.imageUrl=imageUrl;
        this.videoUrl=videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getType() {
        return type;
    }
}
