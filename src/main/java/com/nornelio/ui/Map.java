/*
 * Shows a map centred on the latitude and longitude passed in the "mapLat" and "mapLng" intent
 * extras, falling back to built-in coordinates when they are absent. onCreate sets up the custom
 * title bar and the vector map at zoom 16, then adds a MarkerOverlay. That overlay is the inner
 * class, which reads the activity's maplat and maplng fields to place its single item at the same
 * point. Before drawing its marker, the overlay writes each item's title as text near the marker.
 * Both the title's back button and the hardware back key close the screen with the same reverse
 * transition.
 */
package com.nornelio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.core.OverlayItem;
import com.amap.mapapi.map.ItemizedOverlay;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Projection;
import com.nornelio.R;

import java.util.ArrayList;
import java.util.List;

public class Map extends MapActivity implements View.OnClickListener {
	private MapView mMapView;
	private MapController mMapController;
	private GeoPoint mGeoPoint;
	TextView title_icon_left;
	double maplat,maplng;
	TextView titletext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, and the custom
		// title layout can only be set after the content view exists, so these three calls must
		// keep this order.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.map);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);
		maplat = getIntent().getDoubleExtra("mapLat", 23.360114);
		maplng = getIntent().getDoubleExtra("mapLng", 116.70087576);
		
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);
		
		
		titletext = (TextView)findViewById(R.id.titletext);
		titletext.setText("位置");
	 
		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setBuiltInZoomControls(true);
		this.setMapMode(MAP_MODE_VECTOR);

		mMapController = mMapView.getController();
			// GeoPoint takes integer millionths of a degree, so the default 23.360114 becomes
			// 23360114; the int cast drops any digits beyond the sixth decimal.
			mGeoPoint = new GeoPoint((int) (maplat * 1000000),
					(int) (maplng * 1000000));
		mMapController.setCenter(mGeoPoint);
		mMapController.setZoom(16);

		Drawable marker = getResources().getDrawable(R.drawable.v_map_point);
		// The drawable's bounds are set to its intrinsic size so it has a drawing area when the
		// overlay draws the marker.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());

		mMapView.getOverlays().add(new MarkerOverlay(marker, this));

	}

	public void onClick(View v) { 
	       switch(v.getId()){
	       case R.id.title_icon_left:
	    	   finish(); 
	   		overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
	          break;
	       }
	   }
	class MarkerOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker;
		private Context mContext;

		public MarkerOverlay(Drawable marker, Context context) {
			super(marker);

			this.marker = marker;
			mContext = context;

			// The single item is rebuilt from the outer activity's fields, which onCreate assigns
			// before constructing this overlay.
			GeoPoint center = new GeoPoint((int) (maplat * 1000000),
					(int) (maplng * 1000000)); 
						String  title = "";
			String snippet = "";
				
			items.add(new OverlayItem(center, title, snippet));

			// populate() makes the overlay read its items through size() and createItem(), so it
			// must run after the list is filled.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {

			return items.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}
		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			Projection projection = mMapView
					.getProjection();
			// Text is painted 30 px left of and 50 px above each item's projected pixel position.
			// super.draw runs afterwards, so the markers are drawn over the text.
			for (int index = size() - 1; index >= 0; index--) {
				OverlayItem item = getItem(index);

				String title = item.getTitle(); 
				Point point = projection.toPixels(
						item.getPoint(), null);
				Paint paintText = new Paint();
				paintText.setColor(Color.BLACK);
				paintText.setTextSize(25);
				canvas.drawText(title, point.x - 30, point.y - 50, paintText);
			}
			super.draw(canvas, mapView, shadow);
		}

	}


	@  Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
		}
		// Back is reported as handled because finish() has already run; every other key goes to
		// the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
