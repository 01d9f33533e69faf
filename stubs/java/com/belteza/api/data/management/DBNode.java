/** Stands in for the Belteza application's API: a saved object, a tag with string properties. */
package com.belteza.api.data.management;

import java.util.LinkedHashMap;
import java.util.Map;

public class DBNode {
	private String tagID;
	public final Map<String, String> properties = new LinkedHashMap<>();

	public DBNode(String tagID) {
		this.tagID = tagID;
	}

	public String getTagID() {
		return tagID;
	}

	public void setTagID(String tagID) {
		this.tagID = tagID;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}
}
