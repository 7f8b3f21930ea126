/*
 * Edits one stored place: shows its name, image and notes, and lets the user rename it, edit its
 * notes, or attach an image from the camera or a picker. The Place comes from the saved-state
 * Bundle after recreation, otherwise from the launching Intent's extras. One of these must supply
 * it, because updateView reads it at once. Each change is written through the open StuffDbAdapter
 * by place id, copied into the in-memory Place, and redrawn. The rename and notes dialogs are
 * managed: they are built once in onCreateDialog, refilled from the Place in onPrepareDialog, and
 * report back through NewLocationCallback and NotesEditCallback.
 */
package com.braranix.android.maps.stuff;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**

 * New Location Editor lets a user add description and notes details to a new Place.
 * Also displays captured or acquired image.

**/

public class NewLocationEditor extends Activity
    implements
	DialogInterface.OnCancelListener,
	NewLocationCallback,
	NotesEditCallback {

    /**
     * Request codes that onActivityResult uses to tell a picker result (0) from a camera capture
     * (1).
     */
    static final int PICK_IMAGE_FROM_FILE_ID=0;
    static final int PICK_IMAGE_FROM_CAMERA_ID=1;
    private StuffDbAdapter mDbHelper;
    private Place place;
    LinearLayout main;
    Button saveButton, editButton;
    TextView descText, notes, imageInst;
    /**
     * Managed dialog ids; showDialog with the same id reuses the instance built the first time.
     */
    private static final int LOCATION_DIALOG=20;
    private static final int NOTES_DIALOG=21;
    private NewLocationDialog mLocDialog;
    private NotesDialog mNotesDialog;
    private static final String TAG="NewLocationEditor";
    /**
     * Nothing in this class sets it to true, so onSaveInstanceState takes the populateBundle
     * branch.
     */
    boolean isSaved=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

	// Init
	super.onCreate(savedInstanceState);

	// API LEVEL <11 specific setup
	if (Build.VERSION.SDK_INT <Build.VERSION_CODES.HONEYCOMB)
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	// API LEVEL 11 (onwards) specific setup 
	else {
	    android.app.ActionBar actionBar=getActionBar();
	    if (actionBar!=null) {
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_color_light)));
	    }
	}
	
	setContentView(R.layout.new_location_editor);
	
	// API 11+ : now using action bar
	if (Build.VERSION.SDK_INT>10) {
	    FrameLayout fl=(FrameLayout)findViewById(R.id.header_bar);
	    if (fl!=null)
		fl.setVisibility(View.GONE);
	}
	
	main=(LinearLayout)findViewById(R.id.mainLayout);
        mDbHelper = new StuffDbAdapter(this);
	// Stays open for the life of the screen; closed by the save button before finish(), and
	// when the screen is destroyed.
	mDbHelper.open();

	// If this activity is returning from a rotation/other under-the-hood interruption,
	// restore old Place from Bundle
	if (savedInstanceState!=null)
	    place=StuffUtils.decodeIntent(savedInstanceState);	
	else {
	    // This branch runs only on a fresh start; after recreation the extras still hold the Place
	    // as first launched, without later renames, notes or images.
	    Bundle extras=getIntent().getExtras();
	    if (extras!=null)
		place=StuffUtils.decodeIntent(extras);
	}
	
	// Get camera buttons
	ImageButton takePicButton=
	    (ImageButton)findViewById(R.id.addNewPicButton);
	ImageButton addPicButton=
	    (ImageButton)findViewById(R.id.addFilePicButton);
	
	// Set image on camera button to it looks cool :) 
	takePicButton.setImageResource(android.R.drawable.ic_menu_camera);
	addPicButton.setImageResource(android.R.drawable.ic_menu_gallery);
	
	// Buttons
	saveButton=(Button)findViewById(R.id.saveButton);
	editButton=(Button)findViewById(R.id.editButton);
	notes=(TextView)findViewById(R.id.placeNotes);
	// A touch on the notes text opens the notes dialog instead of editing in place.
	notes.setOnTouchListener(new MyOnTouchListener());
	imageInst=(TextView)findViewById(R.id.imageInst);
		
	// Listener: add image from camera
	takePicButton.setOnClickListener(new Button.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent takePictureIntent=
			    new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
			    takePictureIntent.addFlags(Intent
						       .FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			// No output URI is given, so the camera returns only a small bitmap in the "data"
			// extra, which onActivityResult stores.
			startActivityForResult(takePictureIntent,
					       PICK_IMAGE_FROM_CAMERA_ID);
		}
	    });
	
	// Listener: add image from file
	addPicButton.setOnClickListener(new Button.OnClickListener() {
		@Override
		public void onClick(View view) {

		    Intent intent;

		    // API LEVEL 19 (KitKat) specific setup
		    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			// From KitKat, ACTION_OPEN_DOCUMENT returns a URI whose read grant can be made
			// persistable; updateView takes that grant so the stored URI stays readable later.
			intent=new
			    Intent(Intent.ACTION_OPEN_DOCUMENT,
				   MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			// Needed for manifest uri handling
			intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
		    }

		    // API LEVEL <=18 (< KitKat) specific setup
		    else {
			intent=new
			    Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		    }
		    startActivityForResult(intent,PICK_IMAGE_FROM_FILE_ID);
		}
	    });
	
	// Listener: save current details
	saveButton.setOnClickListener(new Button.OnClickListener() {
		@Override
		public void onClick(View view) {
		    // Edits are written to the database as they happen, so saving only ends the screen.
		    mDbHelper.close();
		    finish();				
		}
	    });
	
	// Edit details listener
	editButton.setOnClickListener(new Button.OnClickListener() {
		@Override
		public void onClick(View view) {
		    showDialog(LOCATION_DIALOG);
		}
	    });
	updateView();
    }
    
    /**
     * Redraws the title, image and notes from the in-memory Place. It runs on create and after
     * every image result, and shows the image hint instead when the URI is null or empty.
     */
    private void updateView() {
	
	// Unique value for this Place
	descText=(TextView)findViewById(R.id.placeTitle);
	descText.setText(place.getDesc());
	
	// Place as an image?
	ImageView imageView=(ImageView)findViewById(R.id.placeImage);
	if (place.getContentUri()!=null&&
	    !place.getContentUri().equals("")) {
	    BitmapFactory.Options bmOptions=new BitmapFactory.Options();
	    // The first pass reads only the image size into bmOptions and allocates no pixels.
	    bmOptions.inJustDecodeBounds=true;
	    bmOptions.inDither=false;
	    bmOptions.inPreferredConfig=Bitmap.Config.RGB_565;			
	    ContentResolver cr=getContentResolver();
	    
	    // Needed for manifest uri handling
	    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
		// The grant is tried on every redraw; a failure is logged and loading goes on.
		try {
		    cr.takePersistableUriPermission(Uri.parse(place.getContentUri()),
						    Intent.FLAG_GRANT_READ_URI_PERMISSION |
						    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		catch (Exception e) {
		    Log.e(TAG,"Error getting persistable permission: "+e.toString());
		}
	    }

	    // There are two streams because the bounds pass consumes the first; try-with-resources
	    // closes both, even on failure.
	    try (InputStream boundsStream=cr.openInputStream(Uri.parse(place.getContentUri()));
		 InputStream imageStream=cr.openInputStream(Uri.parse(place.getContentUri()))) {
		BitmapFactory.decodeStream(boundsStream,
					   null,
					   bmOptions);
		// A sample size of 2 halves each side. For example, 4000x3000 decodes to 2000x1500, which
		// at 2 bytes per RGB_565 pixel is 6,000,000 bytes instead of 24,000,000.
		bmOptions.inSampleSize=2;
		bmOptions.inJustDecodeBounds=false;
		Bitmap bitmap;	
		
		// Scale image appropriately
		if ((bitmap=BitmapFactory.
		     decodeStream(imageStream,null,bmOptions))!=null) {
		    imageInst.setVisibility(View.INVISIBLE);
		    imageView.setVisibility(View.VISIBLE);
		    imageView.bringToFront();			    
		    imageView.setImageBitmap(bitmap);
		}
	    }
	    catch (FileNotFoundException e) {
		Log.i("TAG","Could not load image: "+e.toString());
	    }
	    catch (Exception e) {
		Log.e("TAG","Could not load image: "+e.toString());
	    }
	} else {
	    // With no image, the instruction text takes the image's place.
	    imageView.setVisibility(View.INVISIBLE);
	    imageInst.setVisibility(View.VISIBLE);
	}
	notes.setText(place.getNotes());
    }

    // Editors
    @Override
    protected Dialog onCreateDialog(int id) {

	// Edit Notes
	if (id==NOTES_DIALOG) {
	    // Built once per id; both dialogs report back to this activity and share its empty cancel
	    // listener.
	    mNotesDialog=new NotesDialog(this,
					 R.style.CustomDialogTheme,
					 this);
	    mNotesDialog.setOnCancelListener(this);
	    return mNotesDialog;
	}

	// Edit Place Name
	if (id==LOCATION_DIALOG) {
	    mLocDialog=new NewLocationDialog(this,
					     R.style.CustomDialogTheme,
					     this);
	    mLocDialog.setOnCancelListener(this);
	    return mLocDialog;
	}
	// Any other id yields null.
	return null;
    }

    // Editing
    @Override
    protected void onPrepareDialog(int id,Dialog dialog) {
	super.onPrepareDialog(id,dialog);

	// Edit Notes
	if (id==NOTES_DIALOG) {
	    // onPrepareDialog runs before every showing, so the reused dialog is refilled from the
	    // current Place rather than keeping stale text.
	    mNotesDialog.setNotesText(place.getNotes());
	    mNotesDialog.showInput();
	}

	// Edit Place Name
	if (id==LOCATION_DIALOG) {
	    mLocDialog.setTitleText(place.getDesc());
	    // placeName and editing let the dialog close without a duplicate check when the name is
	    // unchanged; otherwise the current name would be reported as already existing.
	    mLocDialog.setPlaceName(place.getDesc());
	    mLocDialog.setEditing(true);					
	    mLocDialog.setTitle(R.string.dialog_edit_title);
	    mLocDialog.showInput();				
	}
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
	super.onActivityResult(requestCode,resultCode,data);

	// Picked an image
	  if (requestCode==PICK_IMAGE_FROM_FILE_ID) {
	      // Only RESULT_OK stores the URI, but the view is redrawn even after a cancel.
	      if (resultCode==Activity.RESULT_OK) {
		  // The picked URI string goes both to the database and onto the Place, so saved state and
		  // the next redraw use it.
		  String uri=data.getData().toString();
		  mDbHelper.addImage(place.getId(),uri);
		  place.setContentUri(uri);
	      }
	      updateView();
	  }

	  // Captured an image	  
	  if (requestCode==PICK_IMAGE_FROM_CAMERA_ID) {
	      if (resultCode==Activity.RESULT_OK) {
		  try {
		      // insertImage copies the bitmap into MediaStore and returns its content URI string.
		      // A NullPointerException from a missing result Intent or extras is logged, and the
		      // database and Place are left unchanged.
		      Bitmap capturedImage=(Bitmap)data.getExtras().get("data");
		      String uri=MediaStore.Images.Media.insertImage(getContentResolver(),
							  capturedImage,
							  null,
							  null);
		      mDbHelper.addImage(place.getId(),uri);
		      place.setContentUri(uri);
		  } catch (NullPointerException e) {
		      Log.e("TAG","Null bitmap: "+e.toString());
		  }
	      }
	      updateView();
	  }
    }

    /**
     * Cancelling either dialog changes nothing; the Place keeps its stored values.
     */
    @Override
    public void onCancel(DialogInterface dialog) {}

    @Override
    protected void onSaveInstanceState(Bundle outState) {		
	super.onSaveInstanceState(outState);
	// The Place goes into the Bundle so onCreate can rebuild it, with its edits, after recreation.
	if (!isSaved)
	    StuffUtils.populateBundle(outState,place);
	else
	    place=null;
    }	

    @Override
    protected void onPause() {
	super.onPause();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	mDbHelper.close();
    }

    // Need to reset camera hardware indicator
    @Override
    protected void onResume() {
	super.onResume();
	// A null nullIndicator means the statics set in MyPlaces.onCreate are not filled in, so
	// hasRearCamera is worked out again here.
	if (MyPlaces.nullIndicator==null)
	    MyPlaces.hasRearCamera=StuffUtils.checkCameraHardware(this,Build.VERSION.SDK_INT);
    }

    class MyOnTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v,MotionEvent event) {				
	    // Only ACTION_DOWN opens the dialog, so a tap opens it once; returning true consumes every
	    // event, so the TextView's own touch handling never runs.
	    if (event.getAction()==MotionEvent.ACTION_DOWN) 
		showDialog(NOTES_DIALOG);				
	    return true;
	}
    }

    // Save user's notes
    @Override
    public void onNotesEdited(String notes) {
	// Writes by place id, then updates the visible text and the Place, so onPrepareDialog shows
	// the new notes next time and recreation keeps them.
	mDbHelper.addNotes(place.getId(),notes);
	this.notes.setText(notes);
	place.setNotes(notes);
    }

    @Override
    public void displayToast(String toast) {
	Toast.makeText(this,toast, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean locationExists(String title) {
	// Checks titles across the stored places; NewLocationDialog skips this check when the name is
	// unchanged.
	return mDbHelper.titleExists(title);
    }

    @Override
    public void onNewLocation(String title) {
	// Writes the new name to the database and shows it in the title. The in-memory Place takes it
	// too, so the next rename dialog and the saved state hold the new name.
	mDbHelper.updateDesc(place.getId(),title);
	descText.setText(title);
	place.setDesc(title);
    }
}
