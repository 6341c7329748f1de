/*
 * One comment on a homepage, with its timestamp and attached UserInfo.
 */
package com.syvetor.biwho.model;

public class CommentInfo{
    public int id;
    public int homepage_id;
    public String comment;
    public long created_at;
    public UserInfo user;
}
