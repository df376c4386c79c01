/*
 * Names one database with its version and table names for JSON.
 */
package com.nordemex.debug.model;

import java.io.Serializable;
import java.util.List;

public class ModelTableSchema implements Serializable {

    public String name;
    public int version;
    public List<String> tables;

}
