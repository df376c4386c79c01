/*
 * Carries table rows, each a column-to-value map, for JSON output.
 */
package com.nordemex.debug.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ModelTableData implements Serializable {

    public List<Map<String, String>> rows;

}
