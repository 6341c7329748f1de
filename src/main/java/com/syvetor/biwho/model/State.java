/*
 * Serializable region record tied to its country through country_id.
 */
package com.syvetor.biwho.model;

import java.io.Serializable;

public class State implements Serializable {
    public String id;
    public String name;
    public String country_id;
}
