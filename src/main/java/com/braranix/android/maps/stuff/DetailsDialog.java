/*
 * Shows one place in a dialog: its description as the title, a picture read from its content URI
 * and scaled for display, and its notes. The caller hands over the place with setMPlace and then
 * calls setupDialog, which fills the views that onCreate looked up; the OK button closes the
 * dialog.
 */
package com.braranix.android.maps.stuff;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class DetailsDialog extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private Place mPlace;	
	private View okButton;
	
	TextView placeNotes;
	ImageView imageView;
	
	public DetailsDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.details_dialog);

		// These views are only assigned here, and Dialog runs onCreate when it is first shown or
		// created, so setupDialog needs that to have happened and a place set first.
		imageView = (ImageView) findViewById(R.id.placeImage);
		placeNotes = (TextView) findViewById (R.id.placeNotes);
		okButton = findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
	}
	
	public void setupDialog(){
		
		// Clears any image left from an earlier place, so a place whose picture cannot be read
		// shows none.
		imageView.setImageBitmap(null);
		setTitle(mPlace.getDesc());

		// longest side of the displayed image
		int imageSize = 220;
		
		BitmapFactory.Options bfo;
		Bitmap bmp = null;
		Bitmap scaledBitmap = null;
		bfo = new BitmapFactory.Options();
		
		// With inJustDecodeBounds set, the first decode only reads the image size and returns no
		// bitmap.
		bfo.inJustDecodeBounds = true;
		bfo.inDither=false;                     //Disable Dithering mode
		bfo.inPreferredConfig=Bitmap.Config.RGB_565; 

		ContentResolver cr = mContext.getContentResolver();
		
		// An empty or missing URI skips the image, and the notes are still filled in.
		if(mPlace.getContentUri() != null && mPlace.getContentUri().equals("") == false){
			// Two streams are opened because the bounds pass reads the first one and the real
			// decode needs a fresh stream from the start.
			try (InputStream boundsStream = cr.openInputStream(Uri.parse(mPlace.getContentUri()));
					InputStream imageStream = cr.openInputStream(Uri.parse(mPlace.getContentUri())))
			{
				bmp=BitmapFactory.decodeStream(boundsStream, null, bfo);
				
				// Decodes at half width and half height, e.g. a 2000x1200 photo arrives as
				// 1000x600.
				bfo.inSampleSize = 2; 
				bfo.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeStream(imageStream, null, bfo);
				// A file that is not an image decodes to null, and is logged as one that cannot be read.
				if (bmp == null)
					throw new IOException("Not an image: " + mPlace.getContentUri());
				
				 double x = bmp.getWidth();
				 double y = bmp.getHeight();
				
				// Fits the longer side to imageSize while keeping the aspect ratio: 1000x600 gives
				// ratio 0.6 and 220x132; a square image takes the else branch and becomes 220x220.
				if(x > y ){
					double ratio = y / x;
					int newX = imageSize;
					int newY = (int)(imageSize * ratio);
					
					scaledBitmap = Bitmap.createScaledBitmap(bmp, newX, newY, true);
				} else {
					double ratio = x / y;
					int newY = imageSize;
					int newX = (int)(imageSize * ratio);
					
					scaledBitmap = Bitmap.createScaledBitmap(bmp, newX, newY, true);
				}

				if(scaledBitmap != null){				
					imageView.setImageBitmap(scaledBitmap);
					imageView.setVisibility(View.VISIBLE);
				}
				
				// The half-size decode is recycled, unless scaling handed it back unchanged and it is
				// the one on screen.
				if (scaledBitmap != bmp)
					bmp.recycle();
			}
			catch(IOException fnfe)
			{
				Log.i("TAG", "Could not load image: " + fnfe.toString());
			}
		}
		
		if(mPlace.getNotes() != null && mPlace.getNotes().equals("") == false){
			placeNotes.setText(mPlace.getNotes());
		} else {
			placeNotes.setText("No notes added");
		}
	}

	public void setMPlace(Place mPlace) {
		this.mPlace = mPlace;
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			dismiss();
		}
	}

}
