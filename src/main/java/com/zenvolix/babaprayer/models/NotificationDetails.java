/*
 * Holds one notification's type, message, title and time as strings. All four are set by the
 * constructor and can be changed later through setters.
 */
package com.zenvolix.babaprayer.models;

public class NotificationDetails {
    private String notiType,noti_msg,noti_title,noti_time;

    public String getNoti_type() {
        return notiType;
    }

    /**
     * This setter's name differs from its getter, getNoti_type, but both work on the same notiType
     * field.
     */
    public void setNotificationType(String notiType) {
        this.notiType = notiType;
    }

    public String getNoti_msg() {
        return noti_msg;
    }

    public void setNoti_msg(String noti_msg) {
        this.noti_msg = noti_msg;
    }

    public String getNoti_title() {
        return noti_title;
    }

    public void setNoti_title(String noti_title) {
        this.noti_title = noti_title;
    }

    public String getNoti_time() {
        return noti_time;
    }

    public void setNoti_time(String noti_time) {
        this.noti_time = noti_time;
    }

    public NotificationDetails(String notiType, String noti_msg, String noti_title, String noti_time){
        this.notiType = notiType;
        this.noti_msg = noti_msg;
        this.noti_title = noti_title;
        this.noti_time = noti_time;
    }

}
