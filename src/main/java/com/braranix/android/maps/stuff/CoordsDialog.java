/*
 * Collects a place name, latitude and longitude, and when all three pass validation, hands them to
 * an AddCordsCallback and cancels itself. Invalid input shows a short toast and leaves the dialog
 * open for correction. onCreate binds the three text fields, so it must run before clearData uses
 * them.
 */
package com.braranix.android.maps.stuff;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class CoordsDialog extends Dialog {

	private EditText name;
	private EditText latitude;
	private EditText longitude;
	private View cancelButton;
	private View doneButton;

	private Context context;
	private AddCordsCallback mCallback;
	private static final String TAG = "CoordsDialog";

	public CoordsDialog(Context context, int theme, AddCordsCallback callback) {
		super(context, theme);
		this.context=context;
		this.mCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_coords_dialog);

		latitude = (EditText) this.findViewById(R.id.latitude);
		longitude = (EditText) this.findViewById(R.id.longitude);
		name = (EditText) this.findViewById(R.id.placename);

		cancelButton = findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				CoordsDialog.this.cancel();
			}
		});

		doneButton = findViewById(R.id.doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				String placeName;
				double lat;
				double lng;

				try {
					placeName = name.getText().toString();

					// The name must contain a non-space character. It is checked before the
					// numbers, so a blank name is reported even when the coordinates are also bad.
					if (placeName==null || placeName.trim().length()==0) {
						Toast.makeText(context, "Please enter valid name", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Empty or non-numeric text makes parseDouble throw, and the catch below turns
					// that into the general coordinates toast.
					lat = Double.parseDouble(latitude.getText().toString());
					lng = Double.parseDouble(longitude.getText().toString());

					// Validate Lat
					if (lat < -90 || lat > 90) {
						Toast.makeText(context, "Please enter valid latitude", Toast.LENGTH_SHORT).show();
						return;
					}

					// Validate Lng
					if (lng < -180 || lng > 180) {
						Toast.makeText(context, "Please enter valid longitude", Toast.LENGTH_SHORT).show();
						return;
					}
					
				} catch (Exception e) {
					Log.w(TAG, "Error parsing coordinates: "+e.toString());
					Toast.makeText(context, "Please enter valid coordinates", Toast.LENGTH_SHORT).show();
					return;
				}

				
				// This is reached only after every check passes, so all three values are assigned
				// here.
				mCallback.onCoordsSelected(placeName, lat, lng);
				CoordsDialog.this.cancel();
			}
		});
	}

	/**
	 * Empties the fields so a reused dialog opens blank. It relies on onCreate having already
	 * bound the fields.
	 */
	public void clearData () {
		name.setText("");
		latitude.setText("");
		longitude.setText("");
	}
}
