/*
 * Describes one node of the browsable file tree sent as JSON.
 */
package com.nordemex.debug.model;

import java.io.Serializable;

public class ModelFilesTree implements Serializable {

    public String id;
    public String text;
    public String icon;
    public boolean children;

}
