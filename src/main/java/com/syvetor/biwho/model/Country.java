/*
 * Serializable country record (id, name, ISO code) that gson fills from countries.json.
 */
package com.syvetor.biwho.model;

import java.io.Serializable;

public class Country implements Serializable {
    public String id;
    public String name;
    public String iso;
}
