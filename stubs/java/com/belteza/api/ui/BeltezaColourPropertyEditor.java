/** Stands in for the Belteza application's API: the colour editor, l2fprod's. */
package com.belteza.api.ui;

import com.l2fprod.common.beans.editor.ColorPropertyEditor;

public class BeltezaColourPropertyEditor extends ColorPropertyEditor {
}
