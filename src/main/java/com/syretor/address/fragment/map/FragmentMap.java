/*
 * Hosts a Google Maps fragment that shows market markers with a custom info window, one
 * user-location marker, plain position markers and a driving route polyline. The host configures
 * it before its view is built: setMarketItems, showMyLocation, setMyLocationMarker,
 * addMarker(LatLng), the zoom and the callbacks are read when onCreateView and setUpMap run.
 * onCreateView gets the map through setUpMapIfNeeded, wires the info window and adds one marker
 * per market item, while setUpMap registers the click handlers and places the location and queued
 * markers. doNavigation builds a directions URL, drawPath fetches it with Volley, and decodePoly
 * turns the encoded polyline into points drawn on the map. onDestroyView removes the child map
 * fragment and clears mMap, so the next view starts over.
 */
package com.syretor.address.fragment.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppController;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialRippleLayout;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.model.MarketItem;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setUpMap registers this class as the map's click, long-click and marker-click listener. Every
 * map call goes through mMap, which is null before setup and again after onDestroyView.
 */
public class FragmentMap extends FragmentBase implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener{

    /**
     * Taken from the child SupportMapFragment in setUpMapIfNeeded. Public methods that touch it
     * either check for null first or, like addMarket, need it already set.
     */
    private GoogleMap mMap;

    private static final double latitude = 35.72632265299;
    private static final double longitude = 51.41910587171;
    /**
     * Holds the last position placed by an addMarker overload or by the first location fix; each
     * of them overwrites it.
     */
    private LatLng myLatLng;
    /**
     * This is the single user-location marker. onMapClick and setMyLocationMarker() remove the
     * previous one before adding a new one, and onMarkerClick compares clicked markers against it.
     */
    private Marker myLocationMarker;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private Activity activity;
    private Dialog dialog;
    private View view;

    UI ui;

    OnAttachedToActivity onAttachedToActivity;

    public interface OnAttachedToActivity{
        void onAttach();
    }

    OnMyLocationMarkerClick onMyLocationMarkerClick;

    public interface OnMyLocationMarkerClick{
        void onClick();
    }

    OnMarkerClick onMarkerClick;

    public interface OnMarkerClick{
        void onClick(int position);
    }

    OnCreateMap onCreateMap;

    public interface OnCreateMap{
        void onCreate();
    }

    /**
     * Sets the zoom for camera moves to the user-location marker; the addMarker overloads use a
     * fixed 15 instead.
     */
    private int zoom = 17;

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    //MARKET_INFORMATION
    private CustomTextView txtMarketTitle;
    private CustomTextView txtFollowers;
    private CustomTextView txtFollowerText;
    private LinearLayout layoutFastCallActive;
    private LinearLayout layoutFastCallDeactive;
    private ImageView imgOff;
    private ImageView imgLogo;
    /**
     * Links each market marker to its item. Only addMarket fills it, and getInfoContents builds
     * content only for markers found here.
     */
    Map<Marker, MarketItem> allMarkersMap = new HashMap<>();
    private MaterialRippleLayout rippleNavigation;
    private MaterialRippleLayout rippleFastCall;
    /**
     * These are touch handlers for the two info window buttons. getInfoContents hands each one the
     * marker being shown, so a confirmed click acts on that marker's item.
     */
    private OnInfoWindowElemTouchListener navigationButtonListener;
    private OnInfoWindowElemTouchListener fastCallButtonListener;
    /**
     * One inflated view is reused for every market marker; getInfoContents refills it each time
     * the map asks for content.
     */
    private ViewGroup infoWindow;

    private Boolean isGPSEnable = false;
    /**
     * Set on the first location fix, so the listener in setUpMap acts only once.
     */
    private Boolean myLocationReaded = false;
    private Boolean doNavigation = false;

    /**
     * When false, onMapClick ignores taps, so a tap cannot move the user-location marker.
     */
    private Boolean mapClickEnabled = true;

    public void setOnMarkerClick(OnMarkerClick onMarkerClick) {
        this.onMarkerClick = onMarkerClick;
    }

    public void setOnMyLocationMarkerClick(OnMyLocationMarkerClick onMyLocationMarkerClick) {
        this.onMyLocationMarkerClick = onMyLocationMarkerClick;
    }

    public void setOnAttachedToActivity(OnAttachedToActivity onAttachedToActivity) {
        this.onAttachedToActivity = onAttachedToActivity;
    }

    public void setOnCreateMap(OnCreateMap onCreateMap) {
        this.onCreateMap = onCreateMap;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    /**
     * When true, camera moves to the user-location marker animate over 1000 ms; otherwise they
     * jump at once.
     */
    boolean animation = true;

    /**
     * True once a caller supplies a location through setMyLocationMarker(double, double) or
     * updateLocation. After that, the first location fix places the supplied point instead of the
     * fix.
     */
    private boolean setMylocationMarker = false;
    /**
     * Holds the supplied user location. In setUpMap, 0 for either coordinate counts as not
     * supplied.
     */
    private double myLatitude = 0;
    private double myLongitude = 0;


    /**
     * Moves the user-location marker to the tapped point. The old marker is removed first so only
     * one exists, then the camera centers on the point at zoom and onSelectLocationOnMap receives
     * the coordinates.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        Common.Log("ON MAP CLICK");
        if (mapClickEnabled){
            Common.Log("MAP CLICK ENABLED");
            if (myLocationMarker != null) {
                Common.Log("MY LOCATION MARKER NOT NULL");
                myLocationMarker.remove();
            }
            myLocationMarker = mMap.addMarker(new MarkerOptions().position(latLng).title("My Location")
                    .icon(BitmapDescriptorFactory.defaultMarker(180)));
            if(animation)
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom), 1000, null);
            else
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,zoom));

            if(onSelectLocationOnMap != null)
                onSelectLocationOnMap.onSelect(latLng.latitude , latLng.longitude);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {



    }


    public interface OnSelectLocationOnMap{
        void onSelect(double latitude,double longitude);
    }

    private OnSelectLocationOnMap onSelectLocationOnMap;

    ArrayList<MarketItem> marketItems = new ArrayList<>();

    /**
     * Tells the user-location marker apart by equality with myLocationMarker. Other markers report
     * their index in markers, which holds only markers from the addMarker(String...) overloads, so
     * market markers give indexOf's -1. Returning false keeps the map's default handling, which
     * centers the marker and opens its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {


        if(marker.equals(myLocationMarker)){
            if(onMyLocationMarkerClick != null)
                onMyLocationMarkerClick.onClick();
        } else {

            if(onMarkerClick != null)
                onMarkerClick.onClick(markers.indexOf(marker));

        }

        return false;
    }

    public void setOnSelectLocationOnMap(OnSelectLocationOnMap onSelectLocationOnMap) {
        this.onSelectLocationOnMap = onSelectLocationOnMap;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map inflated from the layout goes with the view, so that a new view inflates its own.
        getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.map))
                .commitAllowingStateLoss();
        // Runs the removal now rather than later, so the old map fragment is gone before a new
        // view inflates the layout holding the same map id.
        getChildFragmentManager().executePendingTransactions();
        // Clearing the reference makes setUpMapIfNeeded fetch the new view's map instead of
        // keeping one tied to the destroyed view.
        mMap = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the map fetch in case it returned null in onCreateView; when mMap is already
        // set, this does nothing.
        setUpMapIfNeeded();


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_map, container, false);
        // view must be assigned before this call, because setUpMapIfNeeded reads its visibility in
        // log calls.
        setUpMapIfNeeded();


        // Everything below needs the map. If getMap() returned null, the view comes back without
        // the info window or market markers, and a later fetch in onResume does not add them.
        if (mMap != null) {


            final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) view.findViewById(R.id.mapRelativeLayout);
            // MapWrapperLayout initialization with the info window offset in dp
            mapWrapperLayout.init(mMap, getPixelsFromDp(G.context, 39 + 20));


            // Inflated once without a parent; the child views found below are refilled for each
            // marker.
            infoWindow = (ViewGroup) G.inflater.inflate(R.layout.layout_info, null);
            rippleNavigation = (MaterialRippleLayout) infoWindow.findViewById(R.id.rippleNavigation);
            rippleFastCall = (MaterialRippleLayout) infoWindow.findViewById(R.id.rippleFastCall);

            txtMarketTitle = (CustomTextView) infoWindow.findViewById(R.id.txtMarketTitle);
            txtFollowers = (CustomTextView) infoWindow.findViewById(R.id.txtFollowers);
            txtFollowerText = (CustomTextView) infoWindow.findViewById(R.id.txtFollowerText);
            layoutFastCallActive= (LinearLayout) infoWindow.findViewById(R.id.layoutFastCallActive);
            layoutFastCallDeactive= (LinearLayout) infoWindow.findViewById(R.id.layoutFastCallDeactive);
            imgOff = (ImageView) infoWindow.findViewById(R.id.imgOff);
            imgLogo = (ImageView) infoWindow.findViewById(R.id.imgLogo);

            navigationButtonListener = new OnInfoWindowElemTouchListener(rippleNavigation,
                    getResources().getDrawable(R.drawable.background_raised_button_blue),
                    getResources().getDrawable(R.drawable.background_raised_button_blue_light))
            {

                @Override
                protected void onClickConfirmed(View v, Marker marker) {

                    FragmentMapNavigation fragmentMapNavigation = new FragmentMapNavigation();
                    try {

                        // If a coordinate does not parse, the catch leaves the navigation
                        // fragment's coordinates unset, and the fragment still opens.
                        fragmentMapNavigation.setLatitude(Double.parseDouble(allMarkersMap.get(marker).getLatitude()));
                        fragmentMapNavigation.setLongitude(Double.parseDouble(allMarkersMap.get(marker).getLongitude()));

                    } catch (NumberFormatException e){

                    }

                    ActivityMain.openFragment(fragmentMapNavigation, true);


                }
            };
            fastCallButtonListener = new OnInfoWindowElemTouchListener(rippleFastCall,
                    getResources().getDrawable(R.drawable.background_raised_button_blue),
                    getResources().getDrawable(R.drawable.background_raised_button_blue_light))
            {

                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    // Uses the fast call value of the item behind the marker whose info window was
                    // last built.
                    Common.callIntent(allMarkersMap.get(marker).getFastCall());
                }
            };

            rippleNavigation.setOnTouchListener(navigationButtonListener);
            rippleFastCall.setOnTouchListener(fastCallButtonListener);

            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null here lets the map draw its default frame and ask
                    // getInfoContents for the inner view.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    // Markers not added by addMarket, such as the user-location and plain markers,
                    // get null here, so the map shows its default info window with title and
                    // snippet.
                    if(marker != null && allMarkersMap.containsKey(marker)){

                        navigationButtonListener.setMarker(marker);
                        fastCallButtonListener.setMarker(marker);

                        txtMarketTitle.setText(marker.getTitle());
                        txtFollowers.setText(""+allMarkersMap.get(marker).getFollowerCount());

                        // A null or empty logo address shows the default picture. Otherwise
                        // Picasso loads the logo asynchronously, with that picture as placeholder.
                        if(allMarkersMap.get(marker).getLogo() != null && !allMarkersMap.get(marker).getLogo().equals("")){
                            Picasso.with(G.context)
                                    .load(allMarkersMap.get(marker).getLogo())
                                    .placeholder(G.DEFAULT_PIC_MARKET_LOGO)
                                    .into(imgLogo);

                        }  else {
                            imgLogo.setImageResource(G.DEFAULT_PIC_MARKET_LOGO);
                        }

                        setMarketMode(marker);

                        // Hands the marker and the filled view to the wrapper layout initialised
                        // above with the pixel offset.
                        mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                        return infoWindow;
                    }

                    return null;
                }
            });

            // Adds only the items set through setMarketItems before the view was created. Items
            // set later are not drawn unless addMarket is called for them.
            for(MarketItem marketItem:marketItems)
            {
                Common.Log("add market");
                addMarket(marketItem);
            }

        }

        return view;
    }

    /**
     * Stores the list reference. Its markers are added during onCreateView, so call this before
     * the view is built.
     */
    public void setMarketItems(ArrayList<MarketItem> marketItems) {

        this.marketItems = marketItems;
    }

    /**
     * Picks a mode by precedence: getHasOff() of 1 wins, then special status YES, then a positive
     * user id, else DEACTIVE. For example, an item with hasOff 1 and special status YES becomes
     * OFF. The mode is written back into the item, where setMarketMode reads it later, and it
     * selects the marker icon.
     */
    public void addMarket(MarketItem marketItem)
    {

        if(marketItem.getHasOff() == 1){
            marketItem.setMode(Enums.MarketMode.OFF);
        } else if(marketItem.getSpecialStatus().equals(Enums.SpecialStatus.YES.getValue())){
            marketItem.setMode(Enums.MarketMode.SPECIAL);
        } else if(marketItem.getUserId()>0){
            marketItem.setMode(Enums.MarketMode.ACTIVE);
        } else{
            marketItem.setMode(Enums.MarketMode.DEACTIVE);
        }

        int icon = R.drawable.unable_business_map_36dp;

        if(marketItem.getMode() == Enums.MarketMode.OFF){
            icon = R.drawable.off_mode_business_map;
        } else if(marketItem.getMode() == Enums.MarketMode.ACTIVE){
            icon = R.drawable.activated_business_map_36dp;
        } else if(marketItem.getMode() == Enums.MarketMode.DEACTIVE){
            icon = R.drawable.n_unable_business_map_36dp;
        } else if(marketItem.getMode() == Enums.MarketMode.SPECIAL){
            icon = R.drawable.special_mode_business_map;
        }

        // Coordinates that do not parse as doubles skip both the marker and the map entry, so the
        // item stays off the map without an error.
        try {

            Marker marker = mMap.addMarker(new MarkerOptions()
                    .title(marketItem.getTitle())
                    .snippet("Czech Republic")
                    .icon(BitmapDescriptorFactory.fromResource(icon))
                    .position(new LatLng(Double.parseDouble(marketItem.getLatitude()), Double.parseDouble(marketItem.getLongitude()))));

            allMarkersMap.put(marker, marketItem);

        } catch (NumberFormatException e){

        }

    }

    /**
     * Scales dp by the screen density and rounds to nearest by adding 0.5 before truncating. For
     * example, 11 dp at density 1.5 gives (int)(16.5 + 0.5) = 17.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void setUi() {

        ui = new UI(context, view);

    }

    public class UI extends UIHelper {

        public UI(Context context, View view) {
            super(context, view);
        }



    }

    /**
     * Looks up the SupportMapFragment from the inflated layout in the child fragment manager and
     * takes its map; setup runs once for each non-null map. A null map only triggers the Play
     * services check, which logs the result code.
     */
    private void setUpMapIfNeeded() {
            if (mMap == null) {
                mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
                Log.d("LOG", "view null:" + view.getVisibility());
                if (mMap != null) {
                    Log.d("LOG", "view !null:" + view.getVisibility());
                    setUpMap();
                }else{
                    checkPlayServices();
                    Log.d("LOG", "view mMap is null");
                }
            }
    }

    /**
     * Reports whether GPS or network location is turned on. An exception from either query counts
     * as that provider being off.
     */
    private boolean isLocationManagerActive(){
        LocationManager lm = (LocationManager) G.context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        return gps_enabled || network_enabled;
    }

    /**
     * Read only in setUpMap, so showMyLocation must be called before the map is set up.
     */
    private boolean showMyLocation = false;
    private void setUpMap() {

        G.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("LOG", "view :" + view.getHeight());
            }
        }, 200);

        mMap.setOnMapClickListener(this);
        mMap.setOnMapLongClickListener(this);
        mMap.setOnMarkerClickListener(this);

            // With both location providers off and a supplied location (neither coordinate 0),
            // only that supplied marker is placed, and the queued latLangs and onCreateMap are
            // skipped. Otherwise the location layer, the queued markers and onCreateMap all run.
            if (!isLocationManagerActive() && (myLatitude!= 0) && (myLongitude != 0)){

                setMyLocationMarker();

            }else {

                if (showMyLocation) {
                    Log.d("LOG", "view :" + view.getHeight());

                    // Turns on the map's location layer, which needs location permission granted
                    // to the app, and listens for fixes.
                    mMap.setMyLocationEnabled(true);
                    mMap.getMyLocation();


                    mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                        @Override
                        public void onMyLocationChange(Location location) {
                            Log.d("LOG", "MAP: my location changed");
                            // Only the first fix is used; later fixes are ignored because
                            // myLocationReaded stays true.
                            if (!myLocationReaded) {
                                Log.d("LOG", "MAP: myLocationReaded");
                                myLocationReaded = true;
                                // Without a supplied location, the fix itself becomes the marker;
                                // with one, the supplied point is placed instead.
                                if (!setMylocationMarker) {
                                    Log.d("LOG", "MAP: setMylocationMarker");
                                    myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                                    myLocationMarker = mMap.addMarker(new MarkerOptions().position(myLatLng).title("My Location")
                                            .icon(BitmapDescriptorFactory.defaultMarker(180)));
                                    if (animation)
                                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, zoom), 1000, null);
                                    else
                                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, zoom));
                                    if (onSelectLocationOnMap != null)
                                        onSelectLocationOnMap.onSelect(myLatLng.latitude, myLatLng.longitude);

                                } else {

                                    setMyLocationMarker();
                                    Log.d("LOG", "MAP: setMylocationMarker function");

                                }
                            }
                        }
                    });
                }

                // Places the markers queued through addMarker(LatLng) before setup. Each one moves
                // the camera, so the last one ends in view unless a location marker moves it
                // later.
                for (LatLng latLng : latLangs) {
                    addMarker("" + latLng.latitude, "" + latLng.longitude);
                }
                if (onCreateMap != null)
                    onCreateMap.onCreate();

            }


    }

    /**
     * Only stores the point; it appears when setUpMap runs, or through updateLocation. Call it
     * before the map is set up.
     */
    public void setMyLocationMarker(double latitude, double longitude){

        setMylocationMarker = true;
        myLatitude = latitude;
        myLongitude = longitude;

    }

    /**
     * Applies a new location right away: it clears the plain markers, stores the point and redraws
     * the user-location marker. If mMap is still null, nothing changes on the map, but the stored
     * point is kept for setup.
     */
    public void updateLocation(double latitude, double longitude){

        removeMarkers ();
        setMylocationMarker = true;
        myLatitude = latitude;
        myLongitude = longitude;
        setMyLocationMarker ();

    }

    /**
     * Replaces the user-location marker with one at the stored coordinates. It then centers the
     * camera at the zoom field and reports the point to onSelectLocationOnMap.
     */
    private void setMyLocationMarker() {

        if (mMap != null){
            if(myLocationMarker != null)
                myLocationMarker.remove();

            Log.d("LOG", "MAP: setMylocationMarker function add marker "+myLatitude+"_"+myLongitude);
            myLocationMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(myLatitude, myLongitude))
                    .title("My Location")
                    .icon(BitmapDescriptorFactory.defaultMarker(180)));
            if (animation)
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), zoom), 1000, null);
            else
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLatitude, myLongitude), zoom));

            if(onSelectLocationOnMap != null)
                onSelectLocationOnMap.onSelect(myLatitude , myLongitude);
        }
    }

    public void setMapClickEnabled(Boolean mapClickEnabled) {
        this.mapClickEnabled = mapClickEnabled;
    }

    /**
     * Holds the plain markers from the addMarker(String...) overloads. removeMarkers takes them
     * off the map, and onMarkerClick reports indexes into this list.
     */
    private ArrayList<Marker> markers = new ArrayList<>();

    /**
     * Removes each plain marker from the map and empties the list; market markers and the
     * user-location marker stay.
     */
    public void removeMarkers(){
        if(markers != null || markers.size()!=0){
            for(int i = 0 ; i<markers.size();i++){
                markers.get(i).remove();
            }
            markers.clear();
        }
    }

    /**
     * Only queues the position. setUpMap draws markers from latLangs, so a call made after setup
     * is not shown.
     */
    public void addMarker(LatLng latLng){
        latLangs.add(latLng);
    }

    ArrayList<LatLng> latLangs = new ArrayList<>();
    /**
     * Values that do not parse become 0 through convertStrToDouble, so a bad string puts the
     * marker at latitude or longitude 0 rather than failing. Each call moves the camera to the new
     * marker at zoom 15 and overwrites myLatLng.
     */
    public void addMarker(String latitude, String longitude){

        if (mMap != null){
            myLatLng = new LatLng(convertStrToDouble(latitude), convertStrToDouble(longitude));
            BitmapFactory.decodeResource(G.resources, R.drawable.ic_map_black_24dp);
            Marker marker = mMap.addMarker(new MarkerOptions().position(myLatLng).title("Marker")
                    .icon(BitmapDescriptorFactory.defaultMarker(30)));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15));

            markers.add(marker);
        }
    }

    /**
     * Works like the two-argument form, but uses the given title and the map's default marker
     * icon.
     */
    public void addMarker(String latitude, String longitude , String title){

        if (mMap != null){
            myLatLng = new LatLng(convertStrToDouble(latitude), convertStrToDouble(longitude));
            if (myLatLng == null)
                Log.d("LOG", "myLatLng is null");
            else{
                Marker marker = mMap.addMarker(new MarkerOptions().position(myLatLng).title(title));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15));

                markers.add(marker);
            }



        }
    }

    public void showMyLocation(boolean isShowMyLocation){
        showMyLocation = isShowMyLocation;
    }

    private void getMyLocation() {
        if (mMap != null){

            mMap.setMyLocationEnabled(true);
            Location myLocation = mMap.getMyLocation();

            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {

                    if (!doNavigation){
                        doNavigation = true;

                        myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        mMap.addMarker(new MarkerOptions().position(myLatLng).title("My Location")
                                .icon(BitmapDescriptorFactory.defaultMarker(180)));

                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 10));
                    }


                }
            });

            if(myLocation != null){

                myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                mMap.addMarker(new MarkerOptions().position(myLatLng).title("My Location")
                        .icon(BitmapDescriptorFactory.defaultMarker(180)));

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 10));
            }

        }
    }

    /**
     * Returns 0 for any string that does not parse; for example, "35.7" gives 35.7 and "abc" gives
     * 0. A null string makes parseDouble throw NullPointerException, which this method does not
     * catch.
     */
    private double convertStrToDouble(String strValue){

        double retValue = 0;

        try{
            retValue = Double.parseDouble(strValue);
        } catch(NumberFormatException e){

        }

        return retValue;
    }

    /**
     * Keeps the activity and notifies onAttachedToActivity. The listener must be set before the
     * fragment is attached, or it is never called.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.activity = activity;

        if(onAttachedToActivity != null)
            onAttachedToActivity.onAttach();

    }

    /**
     * Called only after getInfoContents checked that the marker is in allMarkersMap, so market is
     * non-null. ACTIVE and SPECIAL show the same layout and OFF also shows imgOff. DEACTIVE hides
     * the follower count and shows the inactive fast call layout.
     */
    private void setMarketMode(Marker marker){

        txtFollowers = (CustomTextView) infoWindow.findViewById(R.id.txtFollowers);
        txtFollowerText = (CustomTextView) infoWindow.findViewById(R.id.txtFollowerText);
        layoutFastCallActive = (LinearLayout) infoWindow.findViewById(R.id.layoutFastCallActive);
        layoutFastCallDeactive = (LinearLayout) infoWindow.findViewById(R.id.layoutFastCallDeactive);
        imgOff = (ImageView) infoWindow.findViewById(R.id.imgOff);

        MarketItem market = allMarkersMap.get(marker);

        Enums.MarketMode mode = market.getMode();

        if(mode == Enums.MarketMode.ACTIVE){
            txtFollowers.setVisibility(View.VISIBLE);
            txtFollowerText.setText(G.resources.getString(R.string.map_follow));
            layoutFastCallActive.setVisibility(View.VISIBLE);
            layoutFastCallDeactive.setVisibility(View.GONE);
            imgOff.setVisibility(View.GONE);
        } else if(mode == Enums.MarketMode.DEACTIVE){
            txtFollowers.setVisibility(View.GONE);
            txtFollowerText.setText(G.resources.getString(R.string.map_deactive));
            layoutFastCallActive.setVisibility(View.GONE);
            layoutFastCallDeactive.setVisibility(View.VISIBLE);
            imgOff.setVisibility(View.GONE);
        } else if(mode == Enums.MarketMode.SPECIAL){
            txtFollowers.setVisibility(View.VISIBLE);
            txtFollowerText.setText(G.resources.getString(R.string.map_follow));
            layoutFastCallActive.setVisibility(View.VISIBLE);
            layoutFastCallDeactive.setVisibility(View.GONE);
            imgOff.setVisibility(View.GONE);
        } else if(mode == Enums.MarketMode.OFF){
            txtFollowers.setVisibility(View.VISIBLE);
            txtFollowerText.setText(G.resources.getString(R.string.map_follow));
            layoutFastCallActive.setVisibility(View.VISIBLE);
            layoutFastCallDeactive.setVisibility(View.GONE);
            imgOff.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the directions URL for the two points and hands it to drawPath; the route appears
     * later, when the response arrives.
     */
    public void doNavigation(LatLng latLng_source, LatLng latLng_target) {

        Common.Log("(source) latitude : "+latLng_source.latitude +" longitude : "+latLng_source.longitude
                +"-->(target) latitude : "+latLng_target.latitude +" longitude : "+latLng_target.longitude);


        try {

            drawPath(makeURL(latLng_source , latLng_target));

        } catch (NumberFormatException e){

        }

    }

    /**
     * Sends nothing when Play services are unavailable. Otherwise it sends a GET through the app's
     * Volley queue and, on success, draws the first route's overview polyline.
     */
    public void drawPath(String url) {

        if (checkPlayServices())
        {

            // Tag used to cancel the request
            String tag_json_obj = "json_obj_req";

            WebModule.Utf8JsonRequest jsonObjReq = new WebModule.Utf8JsonRequest(Request.Method.GET,
                    url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Common.Log("response : "+response.toString());

                            try {

                                JSONObject object = response;

                                JSONArray array = object.getJSONArray("routes");
                                // Only the first route is drawn. An empty routes array throws
                                // JSONException here, which is caught and printed, so nothing is
                                // drawn.
                                JSONObject routes = array.getJSONObject(0);
                                JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
                                String encodedString = overviewPolylines.getString("points");

                                Log.i("LOG", encodedString);

                                List<LatLng> list = decodePoly(encodedString);

                                // The response may arrive after onDestroyView cleared mMap, so the
                                // map is checked before drawing.
                                if (mMap != null)
                                mMap.addPolyline(new PolylineOptions()
                                        .addAll(list)
                                        .width(12)
                                        .color(Color.parseColor("#05b1fb"))
                                        .geodesic(true)
                                );

                            } catch (JSONException e) {

                                e.printStackTrace();

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Failed requests are only logged; the map is left unchanged.
                    Common.Log("error : "+error.toString());

                }
            });

            int MY_SOCKET_TIMEOUT_MS = 10000;

            // With one retry and multiplier 1.0, Volley's DefaultRetryPolicy waits 10000 ms on the
            // first try and 10000 + 10000 * 1.0 = 20000 ms on the retry.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                    MY_SOCKET_TIMEOUT_MS,
                    1,
                    1.0f));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);

        }

    }


    /**
     * Decodes an encoded polyline. Each value is a run of characters offset by 63, each holding 5
     * bits, low bits first, with 0x20 meaning more follow. An odd result is negative (inverted),
     * and each value is a delta added to a running total, then divided by 1E5. For example, "A@"
     * gives b = 2 (even, so +1) and b = 1 (odd, so ~0 = -1), which is the point (0.00001,
     * -0.00001).
     */
    private List<LatLng> decodePoly(String encoded) {

        List<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        // Each pass reads one latitude value and then one longitude value. A string that ends
        // inside a value makes charAt throw StringIndexOutOfBoundsException.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }

        return poly;

    }

    /**
     * Source (35.7, 51.4) and target (35.8, 51.5) give "?origin=35.7,51.4&destination=35.8,51.5"
     * after the base address, then the fixed options and the key. Double.toString writes nonzero
     * values below 0.001 in magnitude in exponent form, such as 1.0E-4.
     */
    public String makeURL (LatLng source , LatLng dest) throws NumberFormatException{

        double sourcelat =  source.latitude;
        double sourcelog = source.longitude;
        double destlat = dest.latitude;
        double destlog = dest.longitude;
        String latsource = Double.toString(sourcelat);
        String lonsource = Double.toString(sourcelog);
        String latdest = Double.toString(destlat);
        String londest = Double.toString(destlog);

        //Google Map API Key
        String googleMapsKey = "&"+getString(R.string.google_maps_key);

        StringBuilder urlString = new StringBuilder();
        // The directions address is a setting (system property address.directions).
        urlString.append(System.getProperty("address.directions", "http://maps.googleapis.com/maps/api/directions/json"));
        urlString.append("?origin=");// from
        urlString.append(latsource);
        urlString.append(",");
        urlString.append(lonsource);
        urlString.append("&destination=");// to
        urlString.append(latdest);
        urlString.append(",");
        urlString.append(londest);
        // Asks for driving mode and alternative routes, though drawPath draws only the first
        // route.
        urlString.append("&sensor=false&mode=driving&alternatives=true");
        urlString.append(googleMapsKey);

        return urlString.toString();

    }

    /**
     * Returns true only when Play services report SUCCESS. For any other code, resolvable or not,
     * it only logs and returns false, and no dialog is shown.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(G.context);
        Log.d("LOG", "GOOGLE RESULT CODE A: " + result);
        if (result != ConnectionResult.SUCCESS) {

            if (googleAPI.isUserResolvableError(result)) {
                Log.d("LOG", "GOOGLE RESULT CODE B: " + result);
            }else {
                Log.d("LOG", "GOOGLE RESULT CODE C: " + result);
            }

            return false;
        }

        return true;

    }

}
