/*
 * User profile answered by loginUser, createUser, getUserInfo and getUserInfoById, and nested in
 * user lists and comments. The nested classes group parts that ApiService updates separately: Plus
 * matches update/plus and the bio and date_idea calls, Lookfor matches update/lookfor, and
 * PushInfo holds two notification settings. Yes/no style values such as is_blocked and is_liked
 * are ints, not booleans.
 */
package com.syvetor.biwho.model;

import java.util.List;

public class UserInfo {

    public static class PushInfo {
        public int push_notification;
        public int email_notification;
    }

    public static class Plus {
        public int user_id;
        public int body_type;
        public String bio;
        public String date_idea;
        public int height;
        public int smoking;
        public int drinking;
    }

    public static class Lookfor {
        public int user_id;
        public String gender;
        public int min_age;
        public int max_age;
        public String dating_type;
    }

    public static class AccessEntity {
        public String token;
        public String secret;
        public int expires;
    }

    public int user_id;
    public String nickname;
    public String photo_url;
    public String email;
    public int gender;
    public String birth;
    public int status;
    public int is_blocked;
    public int is_bookmarked;
    public int is_liked;
    /**
     * relationship sits here at top level, yet updateUserBasicInfo1 sends it alongside the Plus
     * fields.
     */
    public int relationship;
    public Country country;
    public State state;
    public City city;
    public List<PhotoInfo> photos;
    public Lookfor lookfor;
    public Plus plus;
    public CommentInfoList comments;
    public AccessEntity access;
    public PushInfo push_switch;
}
