/*
 * Page of users with total, page and per_page, answered by the search, like, bookmark and block
 * list calls.
 */
package com.syvetor.biwho.model;

import java.util.List;

public class UserInfoList {
    public int total;
    public int page;
    public int per_page;
    public List<UserInfo> users;
}
