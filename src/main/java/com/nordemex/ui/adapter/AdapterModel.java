/*
 * Serializable base for adapter models; cells return their layout resource from getId.
 */
package com.nordemex.ui.adapter;

import java.io.Serializable;

public abstract class AdapterModel implements Serializable {

    public abstract int getId();

}
