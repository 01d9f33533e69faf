/** Stands in for the Belteza application's API: a resource file of a data object. */
package com.belteza.api.data.management;

import java.io.File;
import java.net.URI;

public class DBResource {
	private final URI uri;

	public DBResource(URI uri) {
		this.uri = uri;
	}

	public File getFile() {
		return new File(uri);
	}

	public String getPath() {
		return uri.getPath();
	}
}
