/*
 * Declares one callback that receives an int menu selection.
 */
package com.braranix.android.maps.stuff;

public interface MenuDialogCallback {
	void onMenuSelection(int location);
}
