/*
 * Lets the user pick a city from a spinner filled from the local database, either as the app's
 * browsing city or, when changeProfileCity is set, as the city stored in the user's profile. init
 * wires the buttons, reads the previous city id from the arguments or preferences, loads the
 * cities and schedules preselection of the matching entry. On submit, a manager's or signed-in
 * user's profile change goes to the web service and is saved and closed only in the success
 * callback, which reads finalcCityId and finalcCityTitle. Any other choice is written straight to
 * preferences and the screen is popped. onStop reports the chosen or stored city id to an optional
 * OnButtonSubmitted listener.
 */
package com.syretor.address.dialog;

import com.syretor.address.webservice.Url;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomFlatButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.custom_view.MaterialSpinner;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.fragment.user.FragmentNavigationDrawer;
import com.syretor.address.model.City;
import com.syretor.address.model.Province;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import java.util.ArrayList;

import org.json.JSONObject;

public class DialogSelectCity extends FragmentBase {

    /**
     * Static, so a listener set through setOnChangeCity is shared by every instance and outlives
     * any one screen.
     */
    private static OnChangeCity onChangeCity;
    private UI ui;
    private ArrayList<Province> provinces = new ArrayList<>();
    /**
     * Cities in the order the spinner shows them after its hint, so spinner position p maps to
     * cities.get(p - 1).
     */
    private ArrayList<City> cities = new ArrayList<>();
    private ArrayList<City> citiesFiltered = new ArrayList<>();
    private ArrayList<String> strProvinces = new ArrayList<>();
    /**
     * Titles fed to cityAdapter, appended in the same order as cities so positions line up.
     */
    private ArrayList<String> strCities = new ArrayList<>();
    private ArrayAdapter<String> cityAdapter;
    /**
     * Stays -1 when arguments exist without a city_id key, so then no entry is preselected unless
     * a city has id -1.
     */
    private int cityIdPrev = -1;
    private boolean isFirst = true;
    private String title = "";
    private boolean changeProfileCity = false;
    /**
     * City chosen for a profile update, kept here so the success callback can save it after the
     * request returns.
     */
    private int finalcCityId;
    private String finalcCityTitle;
    OnButtonSubmitted onButtonSubmitted;

    /**
     * Arguments take priority: with a bundle the id comes only from its city_id key, and
     * preferences are read only when there are no arguments at all, with 0 as the default.
     */
    public void getCityIdPrev()
    {
        Bundle bundle = getArguments();

        if (bundle != null)
        {
            if (bundle.containsKey("city_id"))
            {
                cityIdPrev = bundle.getInt("city_id");
            }
        }
        else
        {
            cityIdPrev = AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0);
        }

    }

    public void setOnButtonSubmitted(OnButtonSubmitted onButtonSubmitted) {
        this.onButtonSubmitted = onButtonSubmitted;
    }

    public static void setOnChangeCity(OnChangeCity onChangeCity) {
        DialogSelectCity.onChangeCity = onChangeCity;
    }

    /**
     * Must be set before init, since it picks which city query fills the spinner and which stored
     * preference the submit compares against.
     */
    public void setChangeProfileCity(boolean changeProfileCity) {
        this.changeProfileCity = changeProfileCity;
    }

    /**
     * Only a non-empty title replaces the layout's text, and only if set before init runs.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.dialog_select_city);
    }

    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        Log.d("LOG", "provinces");
        setOnClicks();
        // getCityIdPrev must run before getDataFromDatabase, because setSpinnerCity compares each
        // loaded city with cityIdPrev.
        getCityIdPrev();
        getDataFromDatabase();

        if (!title.equals(""))
        {
            ui.txtTitle.setText(title);
        }
    }

    /**
     * For UPDATE_PROFILE the profile city is saved only if a city is still selected; any other url
     * stores finalcCityId as the browsing city, fires onChangeCity on a real change and refreshes
     * the navigation drawer. Both paths end by popping this screen.
     */
    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);
        ui.progress.setVisibility(View.INVISIBLE);
        ui.btnSubmit.setEnable(true);

        if (url.equals(Url.UPDATE_PROFILE)) {
            if (ui.spinnerCity.getSelectedItemPosition() != 0)
            {
                AppPreferences.set(Enums.PreferencesKey.USER_CITY_ID, finalcCityId);
                AppPreferences.set(Enums.PreferencesKey.USER_CITY_TITLE, finalcCityTitle);
            }
            showSnack(G.resources.getString(R.string.success_update_profile));
        }
        else
        {
            int oldCityId = AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0);
            AppPreferences.set(Enums.PreferencesKey.CITY_ID, finalcCityId);
            AppPreferences.set(Enums.PreferencesKey.CITY_TITLE, finalcCityTitle);

            // Example: stored 3 and chosen 7 fires the listener; stored 0 (no city yet) or stored
            // 7 does not.
            if (oldCityId != 0 && oldCityId != finalcCityId && onChangeCity != null) {
                onChangeCity.onChange();
            }

            // Any user type other than MANAGER or SIGNED_IN refreshes the drawer as GUEST.
            if (getUserType() == Enums.UserType.MANAGER) {
                FragmentNavigationDrawer.notifyNavigationItem(Enums.UserType.MANAGER);
            } else if (getUserType() == Enums.UserType.SIGNED_IN) {
                FragmentNavigationDrawer.notifyNavigationItem(Enums.UserType.SIGNED_IN);
            } else {
                FragmentNavigationDrawer.notifyNavigationItem(Enums.UserType.GUEST);
            }
        }

        ActivityMain.fragmentManager.popBackStackImmediate();
    }

    /**
     * Failure only restores the button and progress; nothing is saved and the screen stays open.
     */
    @Override
    protected void onFailureServiceResponse(JSONObject result, String url) {
        super.onFailureServiceResponse(result, url);
        ui.progress.setVisibility(View.INVISIBLE);
        ui.btnSubmit.setEnable(true);
    }

    @Override
    protected void onServiceError(String message, String url) {
        super.onServiceError(message, url);
        ui.progress.setVisibility(View.INVISIBLE);
        ui.btnSubmit.setEnable(true);
    }

    /**
     * Device id and mobile default to empty strings when absent from preferences. The button and
     * progress stay in this state until one of the three response callbacks reverses them.
     */
    private void updateProfileWebService(int cityId) {
        ui.progress.setVisibility(View.VISIBLE);
        ui.btnSubmit.setEnable(false);

        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");

        WebModule.updateProfileCity(deviceId, mobile, cityId, onResultListener);
    }

    /**
     * Opens and closes its own helper. Profile mode lists all cities, otherwise only active ones;
     * the result replaces cities before the spinner is built.
     */
    private void getDataFromDatabase()
    {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();

        if(!changeProfileCity){
            cities = dataBaseHelper.getActiveCities();
        }else {
            cities = dataBaseHelper.getCities();
        }

        dataBaseHelper.close();

        setSpinnerCity();
    }

    /**
     * Fills the adapter with titles, then schedules selection of any city whose id equals
     * cityIdPrev. Example: cityIdPrev 12 with city ids 5, 12, 9 gives k = 1 and selects position
     * 2.
     */
    private void setSpinnerCity() {
        for (City city : cities) {
            strCities.add(city.getTitle());
        }

        cityAdapter = new ArrayAdapter(G.currentActivity, R.layout.layout_spinner_item, strCities);
        cityAdapter.setDropDownViewResource(R.layout.layout_spinner_dropdown);
        ui.spinnerCity.setAdapter(cityAdapter);
        ui.spinnerCity.setPaddingSafe(0, 4, 0, 4);

        for (int k = 0; k < cities.size(); k++) {
            Log.d("LOG", "citiesFiltered: " + cities.get(k).getId());
            Log.d("LOG", "cityIdPrev: " + cityIdPrev);

            if (cities.get(k).getId() == cityIdPrev) {
                final int finalK = k;
                // spinner position 0 is the hint, so items are shifted by one
                G.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ui.spinnerCity.setSelection(finalK + 1);
                    }
                }, 200);
            }
        }
    }

    private void setOnClicks()
    {
        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Position 0 means only the hint is showing, so the else branch asks the user to
                // choose a city.
                int selectedIndex = ui.spinnerCity.getSelectedItemPosition();

                if (selectedIndex != 0)
                {
                    int selectedCityId = cities.get(ui.spinnerCity.getSelectedItemPosition() - 1).getId();
                    // Picking the city already stored for the current mode just closes the screen,
                    // with no save, request or listener call.
                    if (!changeProfileCity && selectedCityId == AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0))
                    {
                        ActivityMain.fragmentManager.popBackStackImmediate();
                    }
                    else if(changeProfileCity && selectedCityId == AppPreferences.get(Enums.PreferencesKey.USER_CITY_ID, 0))
                    {
                        ActivityMain.fragmentManager.popBackStackImmediate();
                    }
                    else
                    {
                        City city = cities.get(ui.spinnerCity.getSelectedItemPosition() - 1);

                        // The profile city stays open until the success response closes it.
                        if (getUserType() == Enums.UserType.MANAGER && changeProfileCity) {
                            if(isDataChanged(city.getId(), AppPreferences.get(Enums.PreferencesKey.USER_CITY_ID, 0)))
                            {
                                // The request starts first, but finalcCityId and finalcCityTitle
                                // are set in this same click, before any response callback can
                                // read them.
                                updateProfileWebService(city.getId());
                                finalcCityId = city.getId();
                                // The title comes from a separate database lookup by id rather
                                // than from the City object.
                                finalcCityTitle = getCityTitle(finalcCityId);
                            }
                        } else if (getUserType() == Enums.UserType.SIGNED_IN && changeProfileCity) {

                            if(isDataChanged(city.getId(), AppPreferences.get(Enums.PreferencesKey.USER_CITY_ID, 0)))
                            {
                                updateProfileWebService(city.getId());
                                finalcCityId = city.getId();
                                finalcCityTitle = getCityTitle(finalcCityId);
                            }

                        } else {
                            // Reached outside profile mode, or in profile mode for a user type
                            // other than manager or signed-in; either way the choice is saved
                            // locally as the browsing city with no request.
                            showSnack(G.resources.getString(R.string.message_set_city));
                            int oldCityId = AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0);
                            AppPreferences.set(Enums.PreferencesKey.CITY_ID, city.getId());
                            AppPreferences.set(Enums.PreferencesKey.CITY_TITLE, city.getTitle());

                            if (oldCityId != 0 && oldCityId != city.getId() && onChangeCity != null) {
                                onChangeCity.onChange();
                            }

                            ActivityMain.fragmentManager.popBackStackImmediate();

                            if (getUserType() == Enums.UserType.MANAGER) {
                                FragmentNavigationDrawer.notifyNavigationItem(Enums.UserType.MANAGER);
                            } else if (getUserType() == Enums.UserType.SIGNED_IN) {
                                FragmentNavigationDrawer.notifyNavigationItem(Enums.UserType.SIGNED_IN);
                            } else {
                                FragmentNavigationDrawer.notifyNavigationItem(Enums.UserType.GUEST);
                            }
                        }
                    }
                }
                else
                {
                    showSnack(G.resources.getString(R.string.message_create_ad_city));
                }
            }
        });

        // Cancel pops without saving, but onStop still reports the spinner's current choice to
        // onButtonSubmitted.
        ui.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.fragmentManager.popBackStackImmediate();
            }
        });
    }

    /**
     * Uses its own helper open and close around the lookup, independent of getDataFromDatabase.
     */
    private String getCityTitle(int cityId)
    {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(G.context);
        dataBaseHelper.open();
        String title = dataBaseHelper.getCityTitle(cityId);
        dataBaseHelper.close();
        return title;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Runs each time the screen stops, which includes being popped by submit or cancel. The
     * listener gets the selected city's id, or the stored browsing city id (0 if none) when only
     * the hint is selected, even if a profile request failed.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (onButtonSubmitted != null)
        {
            int selectedIndex = ui.spinnerCity.getSelectedItemPosition();

            if (selectedIndex != 0)
            {
                onButtonSubmitted.onResult(cities.get(selectedIndex - 1).getId());
            }
            else
            {
                onButtonSubmitted.onResult(AppPreferences.get(Enums.PreferencesKey.CITY_ID, 0));
            }
        }

    }

    /**
     * Plain inequality: (4, 4) gives false and (4, 9) gives true.
     */
    private boolean isDataChanged(int value1, int value2)
    {
        if ((value1 == value2))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public class UI extends UIHelper {

        public MaterialSpinner spinnerProvince;
        public MaterialSpinner spinnerCity;
        public CustomTextView txtTitle;
        public CustomFlatButton btnCancel;
        public CustomFlatButton btnSubmit;
        public ProgressBar progress;

        public UI(Context context, View view) {
            super(context, view);
        }

    }

    /**
     * Called only when a stored non-zero browsing city changes to a different one, either on a
     * local submit or on a non-profile success response.
     */
    public interface OnChangeCity {
        void onChange();
    }

    /**
     * Receives an int from onStop that is 0 when only the hint is selected and no browsing city is
     * stored.
     */
    public interface OnButtonSubmitted {
        void onResult(int cityId);
    }
}
