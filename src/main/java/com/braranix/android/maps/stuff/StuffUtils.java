/*
 * Static helpers for an Android map app that hands a Place between screens, checks network and
 * camera, measures bearing and distance, stores places on external storage and turns drawables
 * into bitmaps. populateIntent and populateBundle write a Place's fields under the same six keys
 * that decodeIntent reads back, so those key strings must stay in step across all three.
 * saveDataExternal writes one line per place with fields joined by DATA_SEPERATOR, and
 * loadExternalData splits lines the same way, both in DATA_SAVE_FILE under DATA_SAVE_DIR. The
 * remaining methods are independent and keep no state.
 */
package com.braranix.android.maps.stuff;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class StuffUtils {
	public static final String DATA_SEPERATOR = "\t";
	public static final String DATA_SAVE_FILE = "locationData.dat";
	public static final String DATA_SAVE_DIR = "myAugReality";
	
	/**
	 * Stores the place's fields as extras and returns the same intent, so the call can be chained;
	 * the receiver can pass the intent's extras Bundle to decodeIntent.
	 */
	public static Intent populateIntent(Intent intent, Place thisPlace)
	{
		intent.putExtra("_id", thisPlace.getId());
		intent.putExtra("description", thisPlace.getDesc());
		intent.putExtra("latitude", thisPlace.getLatitude());
		intent.putExtra("longitude", thisPlace.getLongitude());
		intent.putExtra("notes", thisPlace.getNotes());
		intent.putExtra("imageUri", thisPlace.getContentUri());
		
		return intent;
	}
	
	/**
	 * Mirrors populateIntent with typed Bundle puts, so decodeIntent works on either source.
	 */
	public static Bundle populateBundle(Bundle bundle, Place thisPlace)
	{
		bundle.putLong("_id", thisPlace.getId());
		bundle.putString("description", thisPlace.getDesc());
		bundle.putDouble("latitude", thisPlace.getLatitude());
		bundle.putDouble("longitude", thisPlace.getLongitude());
		bundle.putString("notes", thisPlace.getNotes());
		bundle.putString("imageUri", thisPlace.getContentUri());
		
		return bundle;
	}
	
	/**
	 * Any absent key reads as its type's default, 0 for the id and coordinates and null for the
	 * strings, so a Bundle that was never populated still yields a Place.
	 */
	public static Place decodeIntent(Bundle extras)
	{
		Place thisPlace = new Place();
		
		thisPlace.setId(extras.getLong("_id"));
   		thisPlace.setDesc(extras.getString("description"));
   		thisPlace.setLatitude(extras.getDouble("latitude"));
   		thisPlace.setLongitude(extras.getDouble("longitude"));
   		thisPlace.setNotes(extras.getString("notes"));
   		thisPlace.setContentUri(extras.getString("imageUri"));
   		
   		return thisPlace;
	}
	
	public static boolean isNetworkAvailable(Context ctx) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // There is no active network info when the device has no default network, so the null
	    // check must come first.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	public static void displayNetworkAlert(Context ctx)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle("Internet unavailable");
		dialog.setMessage(R.string.noInternet);
		// A null listener still closes the dialog, because AlertDialog buttons dismiss it after
		// the click.
		dialog.setPositiveButton("Ok", null);
		dialog.show();
	}
	
	/**
	 * Returns a compass-style bearing in whole degrees from myLocation to placeLocation, with 0
	 * north and 90 east. It builds a right triangle whose corner is middlePoint, adds acos of the
	 * north-south leg over the hypotenuse to a quadrant base, and the compound += cuts the
	 * fraction off.
	 */
	public static int getAngle(LatLng myLocation, LatLng placeLocation)
	{
		boolean up;
		boolean right;
		int angle = 0;
		
		Location middlePoint = new Location("reverseGeocoded");
		Location original = new Location("reverseGeocoded");
		Location destination = new Location("reverseGeocoded");
		
		original.setLatitude(myLocation.latitude);
		original.setLongitude(myLocation.longitude);
		destination.setLatitude(placeLocation.latitude);
		destination.setLongitude(placeLocation.longitude);
		
		// if latitude is the same, location must be either directly right or left
		if (myLocation.latitude == placeLocation.latitude)
		{
			if (myLocation.longitude < placeLocation.longitude)
				return 90;
			else if (myLocation.longitude > placeLocation.longitude)
				return 270;
			else
				return 0;
		}
		
		// if longitude is the same, location must be either directly up or down
		if (myLocation.longitude == placeLocation.longitude)
		{
			if (myLocation.latitude < placeLocation.latitude)
				return 0;
			else if (myLocation.latitude > placeLocation.latitude)
				return 180;
			else
				return 0;
		}
		
		// Both equal-coordinate cases have already returned, so exactly one of these four branches
		// matches and the final else covers only a place with greater latitude and greater
		// longitude.
		if (myLocation.latitude > placeLocation.latitude && myLocation.longitude > placeLocation.longitude)
		{ // current location is up and right from place
			right = true;
			up = true;
		}
		else if (myLocation.latitude > placeLocation.latitude && myLocation.longitude < placeLocation.longitude)
		{ // current location is up and left from place
			right = false;
			up = true;
		}
		else if (myLocation.latitude < placeLocation.latitude && myLocation.longitude > placeLocation.longitude)
		{ // current location is down and right from place
			right = true;
			up = false;
		}
		else
		{ // current location is down and left from place
			right = false;
			up = false;
		}
		
		if (right)
		{
			if (up)
			{ // right, up
				// The corner sits at my latitude and the place's longitude, so end is the
				// north-south leg. With equal legs acos(1/√2) is 45 and the result is 180 + 45 =
				// 225, pointing south-west.
				middlePoint.setLatitude(original.getLatitude());
				middlePoint.setLongitude(destination.getLongitude());
				angle = 180;
			}
			else
			{ // right, down
				middlePoint.setLatitude(destination.getLatitude());
				middlePoint.setLongitude(original.getLongitude());
				angle = 270;
			}
		}
		else
		{
			if (up)
			{ // left, up
				middlePoint.setLatitude(destination.getLatitude());
				middlePoint.setLongitude(original.getLongitude());
				angle = 90;
			}
			else
			{ // left, down
				middlePoint.setLatitude(original.getLatitude());
				middlePoint.setLongitude(destination.getLongitude());
				angle = 0;
			}
		}
		
		// Both legs are in kilometres, but only their ratio matters for the angle.
		float start = middlePoint.distanceTo(original)/1000f;
		float end = middlePoint.distanceTo(destination)/1000f;
		double hyp = Math.sqrt((start*start) + (end*end));
		angle += Math.toDegrees( Math.acos(end/hyp) );
		
		return angle;
	}
	
	/**
	 * Straight-line distance in kilometres; distanceTo gives metres, so 1500 m returns 1.5.
	 */
	public static float getDistance(LatLng myLocation, LatLng placeLocation)
	{
		Location original = new Location("reverseGeocoded");
		Location destination = new Location("reverseGeocoded");
		
		original.setLatitude(myLocation.latitude);
		original.setLongitude(myLocation.longitude);
		destination.setLatitude(placeLocation.latitude);
		destination.setLongitude(placeLocation.longitude);
		
		return original.distanceTo(destination)/1000f;
	}
	
	// save all my location data to external file
	public static boolean saveDataExternal(List<Place> allPlaces)
	{
		// Only description, coordinates and notes are written, so id and image URI cannot be
		// restored by loadExternalData.
		String output = "";
		
		for (int i = 0; i < allPlaces.size(); i++)
		{
			Place myPlace = allPlaces.get(i);
			// Lines are joined without a trailing newline; an empty list produces an empty file.
			if (i > 0)
				output += "\n";
			output += myPlace.getDesc() + StuffUtils.DATA_SEPERATOR + myPlace.getLatitude() 
					+ StuffUtils.DATA_SEPERATOR + myPlace.getLongitude();
			// Empty or null notes leave the line at three fields, which the loader treats as no
			// notes.
			if (myPlace.getNotes() != null && !myPlace.getNotes().equals(""))
				output += StuffUtils.DATA_SEPERATOR + myPlace.getNotes();
		}
		
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getPath(), StuffUtils.DATA_SAVE_DIR);
		// Returns false only when the folder is missing and cannot be created.
		if (!dir.exists() && !dir.mkdir())
			return false;
		File myData = new File(dir.getPath(), StuffUtils.DATA_SAVE_FILE);
		
		if (dir.exists())
		{
			if (!myData.exists())
			{
				try
				{
					myData.createNewFile();
				} catch (IOException e) {
					Log.e("TAG", "File creation failed for " + myData + " : " + e.toString());
					return false;
				}
			}
			if (myData.exists())
			{
				// FileOutputStream replaces any earlier content, so the file always holds exactly
				// the given list; bytes use the platform default charset.
				try (FileOutputStream fOut = new FileOutputStream(myData)) {
					fOut.write(output.getBytes());
					fOut.close();
				} catch (IOException e) {
					Log.e("TAG", "File writing failed for " + myData + " : " + e.toString());
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Returns an empty list when the folder is missing and null when the file is missing or
	 * unreadable, so callers must handle both.
	 */
	public static List<Place> loadExternalData()
	{
		List<Place> allPlaces = new LinkedList<Place>();
		
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getPath(), StuffUtils.DATA_SAVE_DIR);
		if (!dir.exists())
			return allPlaces;
		File myData = new File(dir.getPath(), StuffUtils.DATA_SAVE_FILE);

		try (FileInputStream fstream = new FileInputStream(myData)) {
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			// Read File Line By Line
			while ((line = br.readLine()) != null)   {
				// Loading splits on tabs and line ends, so a tab or newline inside a description
				// or note changes how that place reads back. Trailing empty fields are dropped by
				// split.
				String data[] = line.split(StuffUtils.DATA_SEPERATOR);
				
				// Lines with fewer than three fields are skipped without error, and any field
				// after the fourth is ignored; "Park\t1.5\t2.5" gives a place with no notes.
				if (data.length >= 3)
				{
					Place myPlace = new Place();
					
					myPlace.setDesc(data[0]);
					// A malformed number throws NumberFormatException, which abandons the whole
					// load rather than just this line.
					myPlace.setLatitude(Double.parseDouble(data[1]));
					myPlace.setLongitude(Double.parseDouble(data[2]));
					if (data.length > 3)
						myPlace.setNotes(data[3]);
					
					allPlaces.add(myPlace);
				}
			}
			//Close the input stream
			in.close();
		} catch (IOException | NumberFormatException exception) {
			// A missing file or a field that is not a number lands here, so the caller gets null.
			// A missing directory instead gives an empty list.
			return null;
		}
		
		return allPlaces;
	}
	
    /** Check if this device has a camera */
    public static boolean checkCameraHardware(Context context, int sdkVersion) {
        // The result is true unless the package manager answers that the camera feature is absent.
        boolean result = true;
        
        try
        {
            // this device has a camera
            result =  context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        }
        catch (Exception ex)
        {
            Log.e("TAG", "Error detecting cameras: " + ex.toString());
            // something wen't wrong - better assume there's a camera
            result = true;
        }
        
        return result;
    }
    
    public static void makeDialog(Context context, String msgText)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msgText);

        // The explicit listener only dismisses, which the button would do anyway.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
	
    /**
     * Resolves the resource id and delegates to the Drawable overload.
     */
    public static Bitmap loadBitmap(Context context, int drawableId)
    {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        return loadBitmap(drawable);
    }
    
    private static Bitmap loadBitmap(Drawable drawable) {
        // The drawable must report a positive intrinsic size: createBitmap rejects zero or
        // negative dimensions, and drawables without a fixed size report -1.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap, or draw would render at the drawable's previous bounds.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        return bitmap;
    } 
}
