/*
 * Launch activity that records device facts into public statics: action bar use, natural
 * orientation, rear camera presence, screen size and density code. It then checks location,
 * storage and camera permissions. If all are granted it calls moveOn at once. Otherwise it asks
 * for all three, and onRequestPermissionsResult calls moveOn only when no result is a denial.
 * moveOn starts ViewPlacesList and finishes this activity. NewLocationEditor reads nullIndicator
 * and rewrites hasRearCamera.
 */
package com.braranix.android.maps.stuff;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**

 * Main Activity startup point for project.

**/

@SuppressWarnings("deprecation")
public class MyPlaces extends Activity {
    
    /**
     * These orientation and density codes are app-specific numbers, not Android constants; init
     * maps densityDpi onto the SCREEN_TYPE_ codes.
     */
    public static final int ORIENTATION_TYPE_PORTRAIT = 31;
    public static final int ORIENTATION_TYPE_LANDSCAPE = 32;
    public static final int SCREEN_TYPE_XXXHIGH_DENSITY = 58;
    public static final int SCREEN_TYPE_XXHIGH_DENSITY = 59;
    public static final int SCREEN_TYPE_XHIGH_DENSITY = 60;
    public static final int SCREEN_TYPE_HIGH_DENSITY = 61;
    public static final int SCREEN_TYPE_MEDIUM_DENSITY = 62;
    public static final int SCREEN_TYPE_LOW_DENSITY = 63;
    public static int ORIENTATION_TYPE = ORIENTATION_TYPE_PORTRAIT;
    /**
     * Holds a Configuration.ORIENTATION_ constant from getDeviceDefaultOrientation, not one of the
     * ORIENTATION_TYPE_ codes above.
     */
    public static int DEFAULT_ORIENTATION;
    public static final String KEY_ORIENTATION_TYPE = "KEY_ORIENTATION_TYPE";
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /**
     * Defaults to the high-density code; init overwrites it.
     */
    public static int screenDensity = SCREEN_TYPE_HIGH_DENSITY;
    public static final String SHOW_SPLASH = "showSplash";
    /**
     * Set to true in onCreate when getActionBar returns non-null; nothing here sets it back to
     * false.
     */
    public static boolean USES_ACTION_BAR = false;
    public static boolean hasRearCamera;
    public final static String TAG = "MyPlaces";
    /**
     * Null until onCreate sets it; NewLocationEditor.onResume reads null as a sign that these
     * statics are not filled in, and re-runs the camera check.
     */
    public static String nullIndicator;
    CheckBox mSplashCheck;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * All three must be granted before moveOn runs.
     */
    String[] PERMISSIONS = {
	Manifest.permission.ACCESS_FINE_LOCATION,
	Manifest.permission.WRITE_EXTERNAL_STORAGE,
	Manifest.permission.CAMERA
    };
    /**
     * Request code that onRequestPermissionsResult matches before it reads any results.
     */
    static final int PERMISSION_ALL = 1;
    /**
     * This flag is static, so onCreate clears it before each request; onRequestPermissionsResult
     * only ever sets it to true.
     */
    static boolean DENIED;

    /** Called when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);

	// Action bar colouring
	android.app.ActionBar actionBar=getActionBar();
	// A theme without an action bar leaves USES_ACTION_BAR false and skips the colouring.
	if (actionBar!=null) {
	    USES_ACTION_BAR=true;
	    actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.main_color_light)));
	}
	
	DEFAULT_ORIENTATION=getDeviceDefaultOrientation();
	hasRearCamera = StuffUtils.checkCameraHardware(this,Build.VERSION.SDK_INT);

	// Set screen dimensions and density
	init(this);

	nullIndicator="ok";

	// Check for necessary permissions
	if (!hasPermissions(this,PERMISSIONS)) {
	    DENIED=false;
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
	}
	else
	    moveOn();
    }

    /**
     * Returns false at the first permission not granted. It returns true for a null context, a
     * null array or an empty list, because the loop is then skipped.
     */
    public static boolean hasPermissions(Context context,
                                         String... permissions) {

	if (context!=null&&
	    permissions!=null) {
	    for (String permission: permissions) {
		if (ActivityCompat.checkSelfPermission(context,permission)!=PackageManager.PERMISSION_GRANTED) {
		    return false;
		}
	    }
	}	
	return true;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],int[] grantResults) {
	// Only PERMISSION_ALL results are handled; any other request code does nothing.
	switch (requestCode) {
	case PERMISSION_ALL: {
	     // An empty grantResults array leaves the activity open, with neither a toast nor
	     // navigation.
	     if (grantResults.length>0) {
                for (int i=0;i<grantResults.length;i++) {
                    // One denial anywhere sets DENIED; for example, results {granted, denied,
                    // granted} give the toast and no navigation.
                    if (grantResults[i]==PackageManager.PERMISSION_DENIED)
			DENIED=true;
                }

		if (!DENIED)
		    moveOn();
		else
		    Toast.makeText(this,"Sorry, these permissions are needed for the app to work!", Toast.LENGTH_SHORT).show();
	    }
        }
   }
}
    
    /**
     * Finishing after the start means Back from the place list does not return to this screen.
     */
    private void moveOn() {

	Intent i = new Intent();
	i.setClass(this,com.braranix.android.maps.stuff.ViewPlacesList.class);
	startActivity(i);	
	finish();
    }

    /** Single call to initialize major global variables **/
    public static void init(Context context) {
	final DisplayMetrics dm=context.getResources().getDisplayMetrics();	
	// At SDK 3 and below the else branch runs and the high-density code is kept.
	if (Integer.valueOf(Build.VERSION.SDK).intValue() > 3) {
	    try {
		Class aClass=Class.forName("android.util.DisplayMetrics");
		Object object=aClass.getField("densityDpi").get(dm);	
		screenDensity=(Integer) object;
		// An exact dpi match becomes its SCREEN_TYPE_ code; for example, 320 dpi (DENSITY_XHIGH)
		// becomes 60. A dpi that matches none of the six constants, such as 400, stays as the raw
		// dpi value.
		if (screenDensity==DisplayMetrics.DENSITY_XXXHIGH) {
		    screenDensity=SCREEN_TYPE_XXXHIGH_DENSITY;
		} else {
		    if (screenDensity==DisplayMetrics.DENSITY_XXHIGH) {
			screenDensity=SCREEN_TYPE_XXHIGH_DENSITY;
		    } else {
			if (screenDensity==DisplayMetrics.DENSITY_XHIGH)
			    screenDensity=SCREEN_TYPE_XHIGH_DENSITY;
			else {
			    if (screenDensity==DisplayMetrics.DENSITY_HIGH) {
				screenDensity=SCREEN_TYPE_HIGH_DENSITY;
			    } else {
				if (screenDensity==DisplayMetrics.DENSITY_MEDIUM) {
				    screenDensity=SCREEN_TYPE_MEDIUM_DENSITY;
				} else {
				    if (screenDensity==DisplayMetrics.DENSITY_LOW) {
					screenDensity=SCREEN_TYPE_LOW_DENSITY;
				    }
				}
			    }
			}							
		    }
		}
	    } catch (Throwable th) {
		// Any reflection failure falls back to the high-density code.
		screenDensity=SCREEN_TYPE_HIGH_DENSITY;
	    }
	} else {
	    screenDensity=SCREEN_TYPE_HIGH_DENSITY;
	}
	// Pixel sizes are for the orientation the display has at the moment of the call.
	SCREEN_WIDTH=dm.widthPixels;
	SCREEN_HEIGHT=dm.heightPixels;
	Log.d(TAG,"DENSITY: "+screenDensity);
    }

    /**Calculate the the rotation type of the device, so we know when it has been rotated by comparing it against the
      prevailing state.**/
    public int getDeviceDefaultOrientation() {
	    
	WindowManager windowManager=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
	Configuration config=getResources().getConfiguration();               
	int rotation=windowManager.getDefaultDisplay().getRotation();              
	// The natural orientation is landscape when the display is unrotated (0 or 180) yet shows
	// landscape, or turned a quarter (90 or 270) yet shows portrait. For example, a tablet held in
	// landscape at ROTATION_0 gives ORIENTATION_LANDSCAPE, and a phone at ROTATION_90 showing
	// landscape gives ORIENTATION_PORTRAIT.
	if (((rotation==Surface.ROTATION_0||rotation==
	      Surface.ROTATION_180)&&
	     config.orientation==Configuration.ORIENTATION_LANDSCAPE)||
	       ((rotation==Surface.ROTATION_90||rotation==Surface.ROTATION_270)&&
		config.orientation==Configuration.ORIENTATION_PORTRAIT)) {
	    return Configuration.ORIENTATION_LANDSCAPE;
	}
	else
	    return Configuration.ORIENTATION_PORTRAIT;
    }
}
