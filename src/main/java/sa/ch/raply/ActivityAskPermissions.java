/*
 * Gate screen that keeps the user here until storage, camera and audio permissions are all
 * granted, then opens ActivityRecord and closes itself. onCreate passes straight through when
 * hasPermissions already succeeds. Otherwise a button wired to onPermissionClicked asks for the
 * whole list. onRequestPermissionsResult then re-checks every entry, logs three grant events and
 * moves on only when nothing is still denied.
 */
package sa.ch.raply;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.ch.raply.utils.AmplitudeEvents;
import sa.ch.raply.utils.RaplyUtils;

public class ActivityAskPermissions extends BaseSimpleActivity {


	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult never compares against
	 * it and relies on hasPermissions instead.
	 */
	private static final int REQUEST_PERMISSION = 12;

	/**
	 * Checked and requested as one batch, so a single denied entry keeps the user on this screen.
	 */
	private String[] mPermissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA,
							Manifest.permission.RECORD_AUDIO,
							Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Override
	protected String getActivityName() {
		return getClass().getSimpleName();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_permissions);

		if(hasPermissions()){
			ActivityRecord.openActivity(this);
			finish();
		}
	}

	/**
	 * Returns false at the first entry not granted, so true means every listed permission is held.
	 */
	private boolean hasPermissions(){
		for(String s:mPermissionList){
			if(ContextCompat.checkSelfPermission(this,s) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {

	}

	public void onPermissionClicked(View view){
		ActivityCompat.requestPermissions(this,mPermissionList,REQUEST_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A partial grant falls through with nothing done, which leaves the screen open for
		// another request.
		if(hasPermissions()){
			RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_MEDIA_GRANTED[0],
					AmplitudeEvents.EVENT_MEDIA_GRANTED[1]);
			RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_CAMERA_GRANTED[0],
					AmplitudeEvents.EVENT_CAMERA_GRANTED[1]);
			RaplyUtils.logAmpEvent(AmplitudeEvents.EVENT_AUDIO_GRANTED[0],
					AmplitudeEvents.EVENT_AUDIO_GRANTED[1]);
			ActivityRecord.openActivity(this);
			finish();
		}
	}

	public void onClosePressed(View view) {
		finish();
	}

	public static void openActivity(Activity activity) {
		activity.startActivity(new Intent(activity, ActivityAskPermissions.class));
	}
}
