package it.mahd.taxidriver.activity;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.huhx0015.hxaudio.audio.HXSound;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinDinhVi;
import it.mahd.taxidriver.network.DownLoadImage;
import it.mahd.taxidriver.network.TaxiModel;
import it.mahd.taxidriver.util.LocationMarker;
import it.mahd.taxidriver.util.Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class Book extends Fragment implements LocationListener, OnMapReadyCallback, View.OnClickListener, DownLoadImage.DownloadImageListener {

    /***
     * Controll map
     */
    private GoogleMap mMap;
    private CameraPosition cameraPosition;
    Marker mPositionMarker;
    private LocationMarker locationMarker = new LocationMarker();
    private Location oldLocationPolyline;
    private float lastRorate = 0;
    private List<Polyline> listPolylineTrip = new ArrayList<>();

    private int width;
    private boolean isAnimating = false;

    Handler handlerResetMapIdle = new Handler();
    Runnable runnableResetMapIdle = new Runnable() {
        public void run() {
            isMapIdle = true;
        }
    };
    private boolean isMapIdle = false;
    private boolean isMapReady = false;


    private void MarkerManager(TaxiModel taxiModel) {
        if (taxiModel != null) {
            // The caller must pass a TaxiModelNew. Any other TaxiModel subtype throws
            // ClassCastException here.
            TaxiModelNew taxiModelNew = (TaxiModelNew) taxiModel;
            if (taxiModelNew.getThongTinDinhVi() != null) {
                ThongTinDinhVi thongTinDinhVi = taxiModelNew.getThongTinDinhVi();
                Log.d("animateMarker2", "tao do khong trung " + thongTinDinhVi.getLng() + ";" + thongTinDinhVi.getLng());
                if (mMap != null && thongTinDinhVi != null) {
                    if (mPositionMarker == null) {
                        mPositionMarker = mMap.addMarker(new MarkerOptions()
                                .flat(true)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi_position_state))
                                .anchor(0.5f, 0.5f)
                                .position(new LatLng(thongTinDinhVi.getLat(), thongTinDinhVi.getLng())));
                    }

                    String icon = "";
                    int socho = -1;

                    // The tag records which icon the marker shows. 2 means none chosen yet, 0
                    // means the passenger icon and 1 means the plain icon. The icon is reloaded
                    // only when this value changes, so repeated updates in the same state do no
                    // resource lookup.
                    if (mPositionMarker.getTag() == null) {
                        mPositionMarker.setTag(2);
                    }
                    // Icons are switched only for states 1, 2, 3, 5 and 6. In every other state
                    // the marker keeps its last icon.
                    if ((taxiModel.getState() == 1 || taxiModel.getState() == 2 || taxiModel.getState() == 3 || taxiModel.getState() == 5 || taxiModel.getState() == 6) && mPositionMarker.getTag() != null) {
                        if (getApp().getSetting() != null && getApp().getSetting().getIcon() != null) {
                            icon = getApp().getSetting().getIcon();
                            // A literal "null" string from settings is treated the same as a
                            // missing icon name.
                            if (icon == null || icon.isEmpty() || icon.equals("null")) {
                                icon = "TAXI";
                            }
                            socho = getApp().getSetting().getSocho();
                            // 5-seat cars share the 4-seat artwork. For example, icon "TAXI" with
                            // socho 5 gives "taxi_position_state_4".
                            if (socho == 5) {
                                socho = 4;
                            }
                        }

                        String drawableName = "";

                        // Xe co khach
                        if (taxiModel.getState() == 6 || taxiModel.getState() == 5) {
                            // States 5 and 6 add the "_chokhach" suffix, as in
                            // "taxi_position_state_4_chokhach".
                            if ((int) mPositionMarker.getTag() != 0) {
                                drawableName = icon.toLowerCase() + "_position_state_" + socho + "_chokhach";
                                mPositionMarker.setTag(0);
                            }
                        } else {
                            if ((int) mPositionMarker.getTag() != 1) {
                                drawableName = icon.toLowerCase() + "_position_state_" + socho;
                                mPositionMarker.setTag(1);
                            }
                        }
                        if (!drawableName.isEmpty()) {
                            // If settings are missing, icon stays "" and socho stays -1, so the
                            // name becomes "_position_state_-1". When a name resolves to -1, the
                            // generic 4-seat drawable is used instead.
                            int resID = Util.getResId(drawableName, R.drawable.class);
                            if (resID == -1) {
                                resID = R.drawable.taxi_position_state_4;
                            }
                            Log.d("animateMarker2", "gia tri của icon xe = " + resID);

                            mPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(resID));
                        }
                    }
                    Log.d("animateMarker2", "tao do khong trung 2 " + thongTinDinhVi.getLng() + ";" + thongTinDinhVi.getLng());

                    // The animation start point is the marker's position and rotation as they are
                    // now, before the new target is stored below.
                    if (locationMarker != null && mPositionMarker != null) {
                        Location oldLocation = new Location("");
                        oldLocation.setLatitude(mPositionMarker.getPosition().latitude);
                        oldLocation.setLongitude(mPositionMarker.getPosition().longitude);
                        oldLocation.setBearing(mPositionMarker.getRotation());
                        locationMarker.setOldLocation(oldLocation);
                    }

                    Location newLocation = new Location("");
                    newLocation.setLatitude(thongTinDinhVi.getLat());
                    newLocation.setLongitude(thongTinDinhVi.getLng());
                    locationMarker.setCurrentLocation(newLocation);


                    // While an animation runs, a new fix only replaces the current location. The
                    // running frames read getCurrentLocation() on every tick, so the marker bends
                    // toward the newest point instead of starting a second animation.
                    if (!isAnimating) {
                        animateMarker(mPositionMarker, locationMarker, taxiModel.getState());
                    }
                }
            }
        }
    }

    int i = 0;

    private void startTestMoveMarket(final List<LatLng> list) {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // post a runnable to the UI thread
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (i < list.size()) {
                            TaxiModel taxiModel = new TaxiModel();
                            taxiModel.setLat(list.get(i).latitude);
                            taxiModel.setLng(list.get(i).longitude);
                            i+=1;
                        }
                    }
                });
            }
        };
        // Runs immediately, then every 2.5 s, stepping through the list with the shared index i.
        timer.schedule(timerTask, 0, 2500);
    }

    private List<LatLng> position;

    /**
     * Clearing the anchor means the next state-6 fix starts a new trail instead of joining to the
     * old end point.
     */
    private void removePolylineTrip() {

        if (listPolylineTrip != null && listPolylineTrip.size() > 0) {
            for (Polyline polyline : listPolylineTrip) {
                polyline.remove();
                oldLocationPolyline = null;
            }
        }

    }

    /**
     * Moves the marker to locationMarker's current location. When rotation is enabled and
     * isAnimate() is true, the move takes 1500 ms and the camera follows if the user is not
     * dragging the map. When it finishes in state 6, a red trail segment is added.
     */
    public void animateMarker(final Marker marker, final LocationMarker locationMarker, int state) {
        if (marker != null && locationMarker != null) {
            isAnimating = true;
            // The camera follows only while the map is idle, so a position update never pulls the
            // view away from a user gesture.
            if (isMapIdle) {
                updateCamera(locationMarker, marker);
            }
            // If the server config has not loaded, rotation and animation default to on.
            boolean isRotate = getApp().getConfigServer() != null ? getApp().getConfigServer().getRotate() : true;
            if (isRotate && locationMarker.isAnimate()) {
                final Handler handler = new Handler();
                final long start = SystemClock.uptimeMillis();
                final LatLng startLatLng = marker.getPosition();
                Location temp = new Location("");
                Log.d("animateMarker", "bearing " + locationMarker.getCurrentLocation().getBearing());
                final double startRotation = lastRorate;
                final Interpolator interpolator = new LinearInterpolator();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        long elapsed = SystemClock.uptimeMillis() - start;
                        // The move is linear over 1500 ms. At 750 ms elapsed, t = 0.5 and the
                        // marker sits halfway between the start and the target.
                        float t = interpolator.getInterpolation(elapsed / (1500F));
                        double lng = t * locationMarker.getCurrentLocation().getLongitude() + (1 - t) * startLatLng.longitude;
                        double lat = t * locationMarker.getCurrentLocation().getLatitude() + (1 - t) * startLatLng.latitude;
                        double rotation = locationMarker.getCurrentLocation().getBearing();
                        marker.setPosition(new LatLng(lat, lng));
                        Log.d("animateMarker", "lat: " + lat + "lng: " + lng);
                        Log.d("animateMarker1", "dang  animation");
                        isAnimating = true;
                        if (t < 1.0) {
                            // About 60 frames per second. The runnable reposts itself until t
                            // reaches 1.
                            handler.postDelayed(this, 16);
                        } else {
                            Log.d("animateMarker1", "dang ket thuc animation");
                            isAnimating = false;
                            if (getApp() != null && getApp().getRootTaxiModel() != null) {
                                if (getApp().getRootTaxiModel().getState() == 6) {
                                    // The first fix in state 6 only sets the trail anchor and
                                    // draws nothing.
                                    if (oldLocationPolyline == null) {
                                        oldLocationPolyline = new Location("");
                                        oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                        oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                    }
                                    // A segment is drawn only after the car has moved more than 10
                                    // (in Util.getDistance units) from the anchor, and the anchor
                                    // then moves to the new point. This keeps GPS jitter from
                                    // adding many tiny lines.
                                    if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                                        PolylineOptions polylineOptions = new PolylineOptions()
                                                .width(10)
                                                .color(Color.RED);
                                        polylineOptions.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                                        polylineOptions.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                                        Polyline polyline = mMap.addPolyline(polylineOptions);
                                        listPolylineTrip.add(polyline);
                                        oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                                        oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                                    }

                                }
                            }

                        }

                    }

                });

                // This runs right after the first frame is posted, not when the animation ends.
                lastRorate = locationMarker.getCurrentLocation().getBearing();

            } else {
                // With animation off, the marker jumps straight to the new location, and only when
                // the distance is positive. The trail rule is the same as in the animated branch.
                if (locationMarker.getDistance() > 0) {
                    isAnimating = false;
                    Log.d("animateMarker1", "dang không animation");
                    marker.setPosition(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                    if (getApp().getRootTaxiModel() != null && getApp().getRootTaxiModel().getState() == 6) {
                        if (oldLocationPolyline == null) {
                            oldLocationPolyline = new Location("");
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }

                        if (Util.getDistance(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude(), oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()) > 10) {
                            PolylineOptions polylineOptions = new PolylineOptions()
                                    .width(10)
                                    .color(Color.RED);
                            polylineOptions.add(new LatLng(oldLocationPolyline.getLatitude(), oldLocationPolyline.getLongitude()));
                            polylineOptions.add(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()));
                            Polyline polyline = mMap.addPolyline(polylineOptions);
                            listPolylineTrip.add(polyline);
                            oldLocationPolyline.setLatitude(locationMarker.getCurrentLocation().getLatitude());
                            oldLocationPolyline.setLongitude(locationMarker.getCurrentLocation().getLongitude());
                        }

                    }

                } else {
                    isAnimating = false;
                }

            }

        }

    }

    /**
     * Turns the camera and the marker from the camera's current bearing to the new bearing over
     * 500 ms, centring on the new location. Any exception, such as a missing old location, is
     * caught and the camera is left unchanged.
     */
    private void updateCamera(final LocationMarker locationMarker, final Marker marker) {
        if (locationMarker != null) {
            try {

                final float last = mMap.getCameraPosition().bearing;
                Log.d("bearing", "Last bearing" + last);
                Log.d("bearing", "Start bearing" + locationMarker.getOldLocation().getBearing());
                boolean isRotate = getApp().getConfigServer() != null ? getApp().getConfigServer().getRotate() : true;
                if (isRotate && locationMarker.isAnimate()) {
                    final Handler handler = new Handler();
                    final long start = SystemClock.uptimeMillis();
                    final Interpolator interpolator = new LinearInterpolator();

                    // Set up the animation (all in the main thread)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Calculate progress using interpolator
                            long elapsed = SystemClock.uptimeMillis() - start;

                            // At 250 ms elapsed, t = 0.5, so a turn from bearing 0 to 90 is drawn
                            // at 45.
                            float t = interpolator.getInterpolation(elapsed / (500f));
                            // Interpolate the bearing
                            float bearing = last * (1 - t) + locationMarker.getCurrentLocation().getBearing() * t;

                            marker.setRotation(bearing);
                            Log.d("bearing", "bearing during handler" + bearing);
                            CameraPosition cameraPosition = CameraPosition.builder(mMap.getCameraPosition())
                                    .bearing(bearing)
                                    .target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()))
                                    .build();
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            Log.d("bearing", "the end handler bearing" + mMap.getCameraPosition().bearing);

                            // Repeat till progress is complete.
                            if (t < 1.0) {
                                // Post again 16ms later.
                                handler.postDelayed(this, 16);
                            } else {
                                Log.d("bearing", "the end bearing" + mMap.getCameraPosition().bearing);
                                // The last frame sets the exact target bearing so the result does
                                // not depend on when the final tick lands.
                                marker.setRotation(locationMarker.getCurrentLocation().getBearing());
                                CameraPosition endPosition = CameraPosition.builder(mMap.getCameraPosition())
                                        .bearing(locationMarker.getCurrentLocation().getBearing())
                                        .target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()))
                                        .build();
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(endPosition));
                            }
                        }
                    });
                } else {
                    // Without rotation, only the camera target moves. The map keeps its current
                    // bearing.
                    marker.setRotation(locationMarker.getCurrentLocation().getBearing());
                    CameraPosition cameraPosition = CameraPosition.builder(mMap.getCameraPosition())
                            .target(new LatLng(locationMarker.getCurrentLocation().getLatitude(), locationMarker.getCurrentLocation().getLongitude()))
                            .build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }


            } catch (Exception exx) {

            }
        }
    }



    /**
     * Copies the trip's customer and discount fields into the app-level value holders. If one
     * getter or setter throws, the fields after it are not written.
     */
    private void saveDataInfoAddress(TaxiModel taxiModel) {
        try {
            getApp().InfoAddress.setValue(taxiModel.getInfo_address());
            getApp().InfoPhone.setValue(taxiModel.getInfo_phone());
            getApp().InfoName.setValue(taxiModel.getInfo_name());
            getApp().InfoNote.setValue(taxiModel.getInfo_note());
            getApp().InfoLat.setValue(String.valueOf(taxiModel.getInfo_lat()));
            getApp().InfoLong.setValue(String.valueOf(taxiModel.getInfo_long()));

            getApp().Type.setValue(taxiModel.getType());
            getApp().IsSellOff.setValue(taxiModel.getIsSellOff());
            getApp().MoneySellOff.setValue(String.valueOf(taxiModel.getMoneySellOff()));
            getApp().IsPercent.setValue(taxiModel.isPerCent());
            getApp().SellOffCode.setValue(taxiModel.getSellOffCode());
            int length = taxiModel.getConditionSeal() != null ? taxiModel.getConditionSeal().size() : 0;
            getApp().IsSaleNew.setValue(taxiModel.isSealNew());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        try {
            // This throws SecurityException when location permission has not been granted. The
            // catch lets map setup continue without the my-location layer.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A newly delivered map has no markers, so the old reference is dropped. The next update
        // then creates a new marker.
        mPositionMarker = null;
        isMapIdle = true;
        isMapReady = true;
        mMap.getUiSettings().setZoomControlsEnabled(false);

        if (getApp() != null && getApp().getRootTaxiModel() != null) {
            if (getApp().getRootTaxiModel().getThongTinDinhVi() != null ) {
                cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(getApp().getRootTaxiModel().getThongTinDinhVi().getLat(), getApp().getRootTaxiModel().getThongTinDinhVi().getLng())).zoom(16).build();
            } else {
                // The stored Lat and Long strings must parse as doubles. If they are null or
                // malformed, Double.valueOf throws and setup stops here.
                cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue()))).zoom(16).build();
            }

        } else if (getApp() != null) {
            cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.valueOf(getApp().Lat.getValue()), Double.valueOf(getApp().Long.getValue()))).zoom(16).build();
        }

        if (cameraPosition != null) {
            // Zoom in on Driver's location at first
            isMapIdle = false;
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // Each gesture posts another reset without removing earlier ones. Idle can therefore
            // return less than 5 s after the latest gesture.
            handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
        }

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                isMapIdle = true;
            }
        });

        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // Only user gestures pause camera following. Camera moves started by this class do
                // not.
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    isMapIdle = false;
                    handlerResetMapIdle.postDelayed(runnableResetMapIdle, 5000);
                    Log.d("animateMarker", "ban do dang di chuyen");
                }
                Log.d("animateMarker", "ban do dang di chuyen voi int = " + reason);
            }
        });

        mMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {
                isMapIdle = true;
            }
        });
    }

    /**
     * The command goes out on the default EventBus with running left null.
     */
    public void pushServerCommand(int mID) {

        ServiceEvent event = new ServiceEvent();
        event.setCommand(mID);
        event.setRunning(null);
        EventBus.getDefault().post(event);
    }


    private void playPressSound() {
        // No sound plays when the user has turned off press sounds.
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound().load(R.raw.next_state).looped(false).play(getActivity());
        }
    }

    private void playPressSound1() {
        if (!getApp().getSettingUser().isOffSoundPress()) {
            HXSound.sound().load(R.raw.pop_up_blocked).looped(false).play(getActivity());
        }
    }



}
