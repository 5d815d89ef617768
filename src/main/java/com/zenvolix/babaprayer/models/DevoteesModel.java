/*
 * A plain, changeable holder for a devotee's name, the experience text, its date and its title.
 * The constructor sets all four, and each field has a matching getter and setter.
 */
package com.zenvolix.babaprayer.models;

public class DevoteesModel {
    /**
     * All four fields are plain strings, and nothing here checks their format or null values.
     */
    private String name,experience,exp_date,exp_title;

    public DevoteesModel(String name, String experience, String exp_date,String exp_title) {
        this.name = name;
        this.experience = experience;
        this.exp_date=exp_date;
        this.exp_title=exp_title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getExp_date() {
        return exp_date;
    }

    public void setExp_date(String exp_date) {
        this.exp_date = exp_date;
    }

    public String getExp_title() {
        return exp_title;
    }

    public void setExp_title(String exp_title) {
        this.exp_title = exp_title;
    }


}
