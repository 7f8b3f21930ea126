/*
 * Shows a themed dialog that offers three ways to add a location and passes the choice to an
 * AddLocationCallback. The constructor stores the callback. onCreate inflates the layout and
 * attaches click listeners, so the callback must be supplied before any row can be tapped. Each
 * choice row calls its matching callback method and then cancels the dialog. The cancel button
 * only cancels the dialog.
 */
package com.braranix.android.maps.stuff;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dialog to display add menu details
 */
public class AddNewLocDialog extends Dialog {

	LinearLayout currentFrame;
	LinearLayout manualFrame;
	LinearLayout coordsFrame;
	private View cancelButton;
	private Context context;
	private AddLocationCallback mCallback;
	private static final String TAG = "AddNewLocDialog";
	public AddNewLocDialog(Context context, int theme, AddLocationCallback callback) {
		super(context, theme);
		this.context=context;
		this.mCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_loc_dialog);
		
		currentFrame = (LinearLayout) this.findViewById(R.id.currentChoice);
		currentFrame.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallback.onSelectCurrentLocation();
				// Cancel runs after the callback, so the callback executes while the dialog is
				// still showing.
				AddNewLocDialog.this.cancel();
			}
		});
		
		manualFrame = (LinearLayout) this.findViewById(R.id.manualChoice);
		manualFrame.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallback.onSelectManualLocation();
				AddNewLocDialog.this.cancel();
			}
		});
		
		coordsFrame = (LinearLayout) this.findViewById(R.id.coordsChoice);
		coordsFrame.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCallback.onSelectCoordinates();
				AddNewLocDialog.this.cancel();
			}
		});

		cancelButton = findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AddNewLocDialog.this.cancel();
			}
		});
		
	}

}
