/*
 * Search criteria for one user_id: show-me, look-for, age range and activity, plus country, state
 * and city, each kept as both a name and an id.
 */
package com.syvetor.biwho.model;

public class SearchFilterInfo {
    public String filter_showme;
    public int filter_lookfor;
    public int filter_min_age;
    public int filter_max_age;
    public int filter_activity;
    public String country_name;
    public String country_id;
    public String country_iso;
    public String state_name;
    public String state_id;
    public String city_name;
    public String city_id;
    public int user_id;
}
