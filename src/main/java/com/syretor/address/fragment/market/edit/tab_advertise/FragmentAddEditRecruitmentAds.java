/*
 * Lets a user create or edit a text-only recruitment ad for a market, with a required title and a
 * description that has a live 500 counter. There is no photo or category. The host sets the mode,
 * data, ad id, market id and callback before init reads them. The add button validates the title
 * and sends setRecruitmentAd or editRecruitmentAd through WebModule. On success, the override
 * notifies the callback, shows a mode-specific message and pops the back stack.
 */
package com.syretor.address.fragment.market.edit.tab_advertise;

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
import com.syretor.address.custom_view.CustomViewInputText;
import com.syretor.address.fragment.FragmentBase;
import com.syretor.address.utility.main.UIHelper;
import com.syretor.address.webservice.WebModule;

import org.json.JSONObject;

public class FragmentAddEditRecruitmentAds extends FragmentBase {

    private UI ui;
    /**
     * Selects the toolbar title, the prefill, the request sent and the success message.
     */
    private Enums.UpdateAdMode mode;
    private String dataTitle;
    private String dataDesc;
    /**
     * Sent only by editRecruitmentAd; marketId is sent by both requests.
     */
    private int adId;
    private int marketId;
    /**
     * Optional; when set, it is called after a successful request, before the pop.
     */
    OnAdSubmitted onAdSubmitted;
    //region setter getter-----------------------------------------------------------------------


    public void setMode(Enums.UpdateAdMode mode) {
        this.mode = mode;
    }

    /**
     * Must be called before init in EDIT mode so the form can be prefilled.
     */
    public void setData(String title, String desc) {
        dataTitle=title;
        dataDesc=desc;
    }

    public void setOnAdSubmitted(OnAdSubmitted onAdSubmitted) {
        this.onAdSubmitted = onAdSubmitted;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    //endregion

    //region life cycle--------------------------------------------------------------------------
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setResourceId(R.layout.fragment_add_edit_recruitment_ad);

    }

    @Override
    public void setUi() {
        // init dereferences ui, so this must run first.
        ui=new UI(context, view);
    }

    @Override
    public void init() {
        super.init();


        if (mode== Enums.UpdateAdMode.EDIT)
        {
            setToolbar(ui.toolbar, getString(R.string.toolbar_title_fragment_edit_recruitment), Enums.ToolbarMode.BACK);


            // set data------------
            ui.edtTitle.setText(dataTitle);
            ui.edtDesc.setText(dataDesc);
            // Set by hand because the TextWatcher is added afterwards and does not see this
            // setText. For example, a 12-character description shows "12/500".
            ui.txtLimit.setText(ui.edtDesc.getText().toString().length() + "/500");

        }
        else
        {
            setToolbar(ui.toolbar,getString(R.string.toolbar_title_fragment_add_recruitment), Enums.ToolbarMode.BACK);

        }


        setValidations();

        setOnClicks();

        ui.edtDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Only a length of exactly 500 gets the primary colour; every other length gets
                // the normal colour.
                int textLength = ui.edtDesc.getText().toString().length();
                ui.txtLimit.setText(ui.edtDesc.getText().toString().length()+"/500");

                if (textLength==500)
                {
                    ui.txtLimit.setTextColor(G.resources.getColor(R.color.colorPrimary));
                }
                else
                {
                    ui.txtLimit.setTextColor(G.resources.getColor(R.color.textColorNewMarketTitle));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    private void setOnClicks() {



        ui.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent unless the title passes its NOT_EMPTY rule. A literal "null"
                // description becomes "".
                if (ui.edtTitle.checkValidation())
                {
                    String desc=ui.edtDesc.getText().toString();
                    if (desc==null || desc.equals("null"))
                    {
                        desc="";
                    }

                    // Any mode other than ADD is sent as an edit of adId.
                    if (mode== Enums.UpdateAdMode.ADD)
                    {
                        setRecruitmentAd(ui.edtTitle.getText().toString(),desc);
                    }
                    else
                    {
                        editRecruitmentAd(ui.edtTitle.getText().toString(),desc);
                    }

                }
            }
        });


    }

    private void setValidations() {

        ui.edtTitle.setValidities(new CustomViewInputText.Validity[]{
                new CustomViewInputText.Validity(CustomViewInputText.ValidationType.NOT_EMPTY, G.resources.getString(R.string.error_empty_recruitment_title), 0)
        });
    }

    public class UI extends UIHelper {
        public Toolbar toolbar;
        public CustomViewInputText edtTitle;
        public CustomEditText edtDesc;
        public CustomTextView txtLimit;
        public CustomRaisedButton btnAdd;
        public UI(Context context, View view) {
            super(context, view);
        }
    }
    //endregion

    //region web service-------------------------------------------------------------------------
    private void setRecruitmentAd(String title, String desc) {
        // Stored device and user ids, defaulting to "" and -1, are sent with the market and text.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        int userId = AppPreferences.get(Enums.PreferencesKey.USER_ID, -1);


        showDialogLoading();
        WebModule.setRecruitmentAd(deviceId, marketId,
                userId, title, desc, onResultListener);
    }

    private void editRecruitmentAd(String title, String desc) {
        // Edits identify the user by stored mobile number and the ad by adId.
        String deviceId = AppPreferences.get(Enums.PreferencesKey.DEVICE_ID, "");
        String mobile = AppPreferences.get(Enums.PreferencesKey.MOBILE, "");

        showDialogLoading();
        WebModule.editRecruitmentAd(deviceId, marketId,
                mobile, adId, title,desc, onResultListener);
    }

    @Override
    protected void onSuccessfullyServiceResponse(JSONObject result, String url) {
        super.onSuccessfullyServiceResponse(result, url);

        // The callback runs before the pop so the host hears of the change while this screen is
        // still shown.
        if (onAdSubmitted!=null)
            onAdSubmitted.onSubmit();

        if (mode== Enums.UpdateAdMode.ADD)
            showSnack(G.resources.getString(R.string.success_recruitment_ad));

        else
            showSnack(G.resources.getString(R.string.success__update_recruitment_ad));

        ActivityMain.fragmentManager.popBackStackImmediate();
    }

    //endregion

    public interface OnAdSubmitted
    {
        void onSubmit();
    }
}
