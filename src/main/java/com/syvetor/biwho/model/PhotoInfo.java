/*
 * Photo entry with id, type and url, held in UserInfo.photos.
 */
package com.syvetor.biwho.model;

public class PhotoInfo{
    public int id;
    public int type;
    public String url;
}
