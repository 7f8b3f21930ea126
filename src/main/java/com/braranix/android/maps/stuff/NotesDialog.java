package com.braranix.android.maps.stuff;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Dialog that edits a place's notes and passes the text on when OK is pressed.
 */
public class NotesDialog
    extends Dialog
	implements android.view.View.OnClickListener {

	InputMethodManager imm;
	private View okButton;
	private View cancelButton;
	private EditText notesText;
	private final NotesEditCallback mCallback;
	private Context context;

    /** Constructor */
    public NotesDialog(Context context,
		       int theme,
		       NotesEditCallback mCallback) {
	super(context,theme);
	this.context=context;
	this.mCallback=mCallback;
    }

	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.notes_dialog);

		// Setup buttons and listeners
		okButton = findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		cancelButton = findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);

		notesText = (EditText)findViewById(R.id.notesText);

		// As in NewLocationDialog, showInput and setNotesText must not be called before onCreate.
		imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void showInput() {
	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	}

	/** User clicked on one of the buttons */
	@Override
	public void onClick(View v) {
	    imm.hideSoftInputFromWindow(notesText.getWindowToken(),0);

	    if (v == okButton) {
		mCallback.onNotesEdited(notesText.getText().toString());
		dismiss();
	    }
	    // cancel() rather than dismiss() so the host's OnCancelListener runs.
	    else if (v == cancelButton)
		cancel();
	}

	public void setNotesText(String notes) {
		notesText.setText(notes);
		notesText.requestFocus();
	}
}
