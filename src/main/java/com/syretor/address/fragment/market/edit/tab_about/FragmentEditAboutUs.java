/*
 * Lets the user edit a market's "about" text and send it to the web service. The caller sets the
 * text with setAbout and the market with setMarketId before init runs. init then copies the text
 * into the edit box and keeps a length counter up to date on every change. Submitting sends the
 * box's current contents. On a successful reply, the text saved by the server goes to the
 * OnAboutSubmitted listener and the screen is popped off the back stack.
 */
package com.syretor.address.fragment.market.edit.tab_about;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.CustomEditText;
import com.syretor.address.custom_view.CustomRaisedButton;
import com.syretor.address.custom_view.CustomTextView;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEditAboutUs extends FragmentBase {
    private UI ui;
    /**
     * Starting text for the edit box; a successful update replaces it with the value returned by
     * the server.
     */
    private String about;
    private int marketId;
    OnAboutSubmitted onAboutSubmitted;

    public interface OnAboutSubmitted {
        void onSubmit(String about);
    }

    public void setOnAboutSubmitted(OnAboutSubmitted onAboutSubmitted) {
        this.onAboutSubmitted = onAboutSubmitted;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * Sends the edit box text, not the about field, so whatever is currently typed is submitted. A
     * missing stored user id goes out as -1, and a missing device id or mobile as empty strings.
     * The reply arrives through onResultListener.
     */
    private void updateShopWebservice() {
        showDialogLoading();
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");
        String about = ui.edtAbout.getText().toString();
        WebModule.updateShopAbout(deviceId, marketId, userId, mobile, about, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject response, String key) {
        super.onSuccessfullyServiceResponse(response, key);
        try {
            // Expects the first element of the Data array to describe the market. A missing key or
            // an empty array throws JSONException, which is only printed, so the screen stays open
            // with no success message.
            JSONArray jsonArrayData = response.getJSONArray("Data");

            JSONObject marketArray = jsonArrayData.getJSONObject(0);

            // A JSON null for about_shop becomes an empty string, so the listener never receives
            // null from here.
            about = marketArray.isNull("about_shop") ? "" : marketArray.getString("about_shop");

            showSnack(G.resources.getString(R.string.success_update_about));

            // The listener runs before the pop, so the previous screen already holds the new text
            // when it reappears.
            if (onAboutSubmitted != null) {
                onAboutSubmitted.onSubmit(about);
            }

            ActivityMain.fragmentManager.popBackStackImmediate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResourceId(R.layout.fragment_edit_about_us);
    }


    @Override
    public void setUi() {
        ui = new UI(context, view);
    }

    @Override
    public void init() {
        super.init();
        setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_edit_about_us), Enums.ToolbarMode.BACK);
        setOnClicks();

        // The box is filled before the watcher is attached, so this starting text does not trigger
        // the watcher. notifyCounter is therefore called once by hand to show the initial count.
        ui.edtAbout.setText(about);
        notifyCounter();
        ui.edtAbout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                notifyCounter();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows the text length against 1000; for example, 250 characters shows "250/1000". The
     * primary color appears only at exactly 1000, and any other length, including one above 1000,
     * uses the normal title color. Nothing here stops typing past the limit.
     */
    private void notifyCounter() {
        int maxLength = 1000;
        int currentLength = ui.edtAbout.getText().toString().length();
        ui.txtLimit.setText(ui.edtAbout.getText().toString().length() + "/" + String.valueOf(maxLength));

        if (currentLength == 1000) {
            ui.txtLimit.setTextColor(G.resources.getColor(R.color.colorPrimary));
        } else {
            ui.txtLimit.setTextColor(G.resources.getColor(R.color.textColorNewMarketTitle));
        }
    }

    private void setOnClicks() {
        ui.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateShopWebservice();
            }
        });
    }


    public class UI extends UIHelper {
        public CustomRaisedButton btnSubmit;
        public Toolbar toolbar;
        public CustomEditText edtAbout;
        public CustomTextView txtLimit;


        public UI(Context context, View view) {
            super(context, view);
        }
    }


}
