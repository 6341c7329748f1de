/*
 * Serializable city with its parent state_id, as listed by ApiService.listCities.
 */
package com.syvetor.biwho.model;

import java.io.Serializable;

public class City implements Serializable {
    public String id;
    public String name;
    public String state_id;
}
