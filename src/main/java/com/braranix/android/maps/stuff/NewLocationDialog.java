package com.braranix.android.maps.stuff;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Dialog that asks for a place name and rejects empty or already used names before passing the
 * name on.
 */
public class NewLocationDialog
    extends Dialog
	implements android.view.View.OnClickListener {

	InputMethodManager imm;
	private View okButton;
	private View cancelButton;
	private EditText titleText;
	private final NewLocationCallback mCallback;
	private boolean isEditing=false;
	private	String placeName;
	private Context context;
	
    /** Constructor */
    public NewLocationDialog(Context context,
			     int theme,
			     NewLocationCallback mCallback) {
	super(context,theme);
	// Kept so onCreate can fetch the InputMethodManager.
	this.context=context;
	this.mCallback=mCallback;
    }

	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_loc_dialog);

		// Setup buttons and listeners
		okButton = findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		cancelButton = findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);


		// EditText with initial description input
		titleText = (EditText)findViewById(R.id.locTitle);

		// imm and titleText exist only after onCreate, so showInput and setTitleText must not be
		// called before it. Activity.showDialog creates the dialog before onPrepareDialog runs.
		imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void showInput() {
	    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
	}
	
	/** User clicked on one of the buttons */
	@Override
	public void onClick(View v) {
	
		if (v == okButton) {

			// Did they edit location but didn't change the name?
		    if (isEditing &&
			titleText.getText().
			toString().equals(placeName)) {
			imm.hideSoftInputFromWindow(titleText.
						    getWindowToken(),0);
			dismiss();
		    }			
			// User didn't type anything
		    else {
			// The dialog stays open after each toast so the user can retype.
			if (titleText.getText().toString().equals("")) 
			    mCallback.displayToast("Please type a name");
					
		// Title has already been used: they must choose a different title
		else if (mCallback.locationExists(titleText.getText().toString()))
		    mCallback.displayToast("Place already exists, please type a new name");
		
		// All seems fine, write the input title text value to the database
		else {
		    imm.hideSoftInputFromWindow(titleText.
						getWindowToken(),0);
		    mCallback.onNewLocation(titleText.getText().toString());
		    dismiss();
		}
			}
		}
		// Cancelled
		else if (v == cancelButton) {
		    imm.hideSoftInputFromWindow(titleText.
						getWindowToken(),0);
		    // cancel() rather than dismiss() so the host's OnCancelListener runs.
		    cancel();
		}
	}

	public void setTitleText(String title) {
		titleText.setText(title);
		titleText.requestFocus();
	}
	
	public void setPlaceName(String name) {
		placeName=name;
	}
	
	public void setEditing(boolean editing) {
	    isEditing=editing;
	}
}
