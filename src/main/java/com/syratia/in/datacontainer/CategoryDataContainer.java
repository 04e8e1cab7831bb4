/*
 * A serializable category record; child_list starts empty, not null, and holds nested categories,
 * forming a tree.
 */
package com.syratia.in.datacontainer;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryDataContainer implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id, category_name, parents, preview, files;
	public int ord;
	public ArrayList<CategoryDataContainer> child_list = new ArrayList<CategoryDataContainer>();
}
