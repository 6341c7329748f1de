/*
 * Serializable country, state and city triple answered by ApiService.locationLookup.
 */
package com.syvetor.biwho.model;

import java.io.Serializable;

public class LocationInfo implements Serializable {
    public Country country;
    public State state;
    public City city;
}
