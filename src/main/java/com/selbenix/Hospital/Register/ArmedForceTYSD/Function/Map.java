/*
 * Shows a map with a single marker and a return button. onCreate requests the map asynchronously,
 * and onMapReady stores it, adds the marker with a resource icon and animates the camera onto it.
 * onPause always sends stopService. onStop sends it only when the go-to-next-page flag is clear,
 * and returnSelectPage and callBackFunctionRestart set that flag before finishing.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackMapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class Map extends CommonFunctionCallBackMapActivity implements OnMapReadyCallback {
	
	private CommonFunction 	cf;
	/**
	 * Null until onMapReady runs; addMarker dereferences it, so markers can be added only after
	 * the map is ready.
	 */
	private GoogleMap mMap;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cf = new CommonFunction(getClass().getSimpleName(), this, false, 2023, 1100);
		this.setContentView(R.layout.map);
		final ImageButton btn = (ImageButton) this.findViewById(R.id.ret);
		btn.setOnClickListener(returnToLastPage);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		
		// This activity is the callback, so the map reaches onMapReady once it is loaded.
		mapFragment.getMapAsync(this);
		
	}

	/**
	 * The flag is ignored; cancelling just leaves the page the same way the return button does.
	 */
	protected void cancel(boolean checkServiceFlag) {
		this.returnSelectPage();
	}

	@Override
	protected void onResume() {
		cf.checkService();
		super.onResume();
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		if(cf!=null)
			cf.setGoToNextPage(true);
		finish();
	}

	private void returnSelectPage() {
		// Setting the flag before finish makes onStop skip its stopService message, because
		// onPause has already sent one.
		if(cf!=null)
			cf.setGoToNextPage(true);
		this.finish();
	}

	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			returnSelectPage();
		}
	};

	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Only a page left without returnSelectPage or a restart sends stopService a second time
		// here.
		if (!cf.isGoToNextPage()) {
			cf.sendMessageToService(CommandPool.stopService);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		cf.stopIntent();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		int tmpInt = keyCode;
		// Back and Home close the page; the key is passed on as KEYCODE_0
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
			this.returnSelectPage();
			tmpInt = KeyEvent.KEYCODE_0;
		}

		return super.onKeyDown(tmpInt, event);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Must be stored before addMarker, which uses the field rather than the parameter.
		mMap = googleMap;
		
        // Add a marker at the hospital and move the camera
        LatLng HospitalLatLon = new LatLng(24.877521, 121.235675);
        
        addMarker(HospitalLatLon,"國軍桃園總醫院","32551 桃園市龍潭區中興路168號 電話:03-479-9595");
        
        // Zoom level 15 centres a close view on the marker, and animateCamera moves there smoothly
        // instead of jumping.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(HospitalLatLon, 15);        
        mMap.animateCamera(cameraUpdate);
		
	}	
	private void addMarker(LatLng latLon,String title,String description){
		// The marker uses the app's own mipmap icon in place of the default pin, with the title
		// and snippet shown when it is tapped.
		BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.hospital);
		MarkerOptions hospitalMarker = new MarkerOptions();
		hospitalMarker.position(latLon).title(title).snippet(description).icon(markerIcon);
		mMap.addMarker(hospitalMarker);
    }
}
