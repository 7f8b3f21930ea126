package com.braranix.android.maps.stuff;

/**
 * Implemented by the host of NotesDialog to store the edited notes.
 */
public interface NotesEditCallback {

	void onNotesEdited(String notes);
}
