/** Stands in for the Belteza application's API: the file editor, l2fprod's. */
package com.belteza.api.ui;

import com.l2fprod.common.beans.editor.FilePropertyEditor;

public class BeltezaFilePropertyEditor extends FilePropertyEditor {
}
