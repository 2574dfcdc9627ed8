/*
 * Shows one poster image inside a stack item and turns taps on it into navigation. The poster
 * comes in through setPoster and is read twice: once in onCreateView to pick the image, and again
 * at tap time to choose where to go. Posters with a shop open one of three market screens through
 * ActivityMain.openFragment, depending on whether the signed-in user owns that shop. Posters
 * without a shop open their URL instead.
 */
package com.syretor.address.custom_view.FlippableStackView;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.AppPreferences;
import com.syretor.address.app.Common;
import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.custom_view.DynamicHeightImageView;
import com.syretor.address.fragment.market.FragmentDeActiveMarket;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.fragment.market.view.FragmentViewMarketProfile;
import com.syretor.address.model.Poster;
import com.squareup.picasso.Picasso;

public class ImageContainerFragment extends Fragment {

    private static final String EXTRA_IMAGE = "EXTRA_IMAGE";

    private static int counter = 0;
    FrameLayout mMainLayout;
    Poster poster;
    private DynamicHeightImageView imgPicture;

    /**
     * Call this before the view is created if the image should load. A poster set later still
     * changes what a tap does, because the click listener reads this field only when clicked.
     */
    public void setPoster(Poster poster) {
        this.poster = poster;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable
                             ViewGroup container, @Nullable
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.image_container_fragment, container, false);

        getArguments();

        mMainLayout = (FrameLayout) v.findViewById(R.id.main_layout);
        imgPicture = (DynamicHeightImageView) v.findViewById(R.id.imgPicture);

        // A null poster, a null photo or an empty photo string goes straight to the default poster
        // picture, and Picasso is never asked to load anything.
        if (poster != null && poster.getPhoto() != null && !poster.getPhoto().equals("")) {
            try {
                // onlyScaleDown applies the 1000 by 800 resize only when the decoded image is
                // larger than that target. The placeholder shows until the load finishes.
                Picasso.with(G.context)
                        .load(poster.getPhoto())
                        .resize(1000, 800)
                        .onlyScaleDown()
                        .placeholder(G.DEFAULT_PIC_POSTER)
                        .into(imgPicture);
                Common.Log("poster-debug", "picasso photo : " + poster.getPhoto());
            } catch (Exception e) {
                // If building the request throws, the default picture is set directly, so the view
                // still shows an image.
                imgPicture.setImageResource(G.DEFAULT_PIC_POSTER);
            }
        } else {
            imgPicture.setImageResource(G.DEFAULT_PIC_POSTER);
        }

        imgPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no poster, a tap does nothing.
                if (poster != null) {

                    if (poster.getShopId() > 0) {
                        // Ownership needs all three conditions: a positive poster user id, the
                        // logged-in flag, and a stored USER_ID equal to that id. The stored id
                        // defaults to -1, so it can never match. Example: shop 5 and poster user
                        // 12, with the user logged in as 12, opens the edit screen. Logged out, or
                        // logged in as 7, opens the view screen. Poster user 0 opens the
                        // deactivated-market screen.
                        if (poster.getUserId() > 0
                                && AppPreferences.get(Enums.PreferencesKey.IS_LOGIN, false)
                                && AppPreferences.get(Enums.PreferencesKey.USER_ID, -1) == poster.getUserId()) {

                            FragmentEditMarketProfile fragment = new FragmentEditMarketProfile();
                            fragment.setMarketId(poster.getShopId());
                            ActivityMain.openFragment(fragment, true);

                        } else if (poster.getUserId() > 0) {

                            FragmentViewMarketProfile fragment = new FragmentViewMarketProfile();
                            fragment.setMarketId(poster.getShopId());
                            ActivityMain.openFragment(fragment, true);

                        } else {

                            FragmentDeActiveMarket fragmentDeActiveMarket = new FragmentDeActiveMarket();
                            fragmentDeActiveMarket.setShopId(poster.getShopId());
                            ActivityMain.openFragment(fragmentDeActiveMarket, true);

                        }

                    } else {
                        // The literal text "null" is treated like a missing URL, as is an empty
                        // one, so only other strings reach Common.urlIntent.
                        if (poster.getUrl() != null && !poster.getUrl().equals("null") && !poster.getUrl().isEmpty()) {
                            Common.urlIntent(poster.getUrl());
                        }

                    }
                }

            }
        });
        return v;
    }

    public Poster getPoster() {
        return poster;
    }
}
