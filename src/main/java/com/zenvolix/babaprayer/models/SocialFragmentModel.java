/*
 * Holds one social activity for display: a title, a date and a list of image URLs. SocialFragment
 * passes "name, place" as the title and a list of zero to three non-empty image URLs.
 */
package com.zenvolix.babaprayer.models;

import java.util.ArrayList;
import java.util.List;

public class SocialFragmentModel {
    private String activityName, activityDate;
    /**
     * The empty list here is replaced by the constructor's argument, so it matters only if that
     * argument is null.
     */
    private List<String> detailedImagesList = new ArrayList<>();

    public SocialFragmentModel(String activityName, String activityDate, List<String> detailedImagesList) {
        this.activityName = activityName;
        this.activityDate = activityDate;
        // The list passed in is stored as given, not copied, so later changes to that list show
        // through getDetailedImagesList.
        this.detailedImagesList = detailedImagesList;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public List<String> getDetailedImagesList() {
        return detailedImagesList;
    }

    public void setDetailedImagesList(List<String> detailedImagesList) {
        this.detailedImagesList = detailedImagesList;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(String activityDate) {
        this.activityDate = activityDate;
    }
}
