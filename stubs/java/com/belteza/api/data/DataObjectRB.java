/** Stands in for the Belteza application's API: the labels of a data object's property sheet. */
package com.belteza.api.data;

import com.belteza.api.Language;

import java.util.ListResourceBundle;

public class DataObjectRB extends ListResourceBundle {

	@Override
	protected Object[][] getContents() {
		return new Object[][] { { "name", Language.getTranslatedText("Api", "name") } };
	}
}
