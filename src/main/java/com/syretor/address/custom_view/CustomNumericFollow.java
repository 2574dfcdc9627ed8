/*
 * Follow button that also shows a follower count. A click, updateFollowView or setIsFollow sets
 * isFollow and calls updateFollow, which runs setFollow or setUnFollow. Each of those slides the
 * count with a TranslateAnimation, swaps which label is visible, recolors the count and runs two
 * background TransitionDrawables forward or back. initialize sets no starting state, so the
 * layout's own visibilities show until the first change.
 */
package com.syretor.address.custom_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syretor.address.R;
import com.syretor.address.app.G;

public class CustomNumericFollow extends LinearLayout {

    private View view;
    private FrameLayout layoutFollow;
    private CustomTextView txtFollowers;
    private CustomTextView txtFollow;
    private CustomTextView txtUnFollow;
    private LayoutInflater inflater;
    private boolean isFollow = false;
    private TransitionDrawable followTransition;
    private TransitionDrawable followerTransition;
    /**
     * Count width as a fraction of the follow layout's width; 0 until a laid-out measurement is
     * taken, then kept from the last one.
     */
    private float followersWidth = 0;
    private int followers = 0;



    public CustomNumericFollow(Context context) {

        super(context);
        inflater = LayoutInflater.from(context);
        initialize();

    }

    public CustomNumericFollow(Context context, AttributeSet attrs) {

        super(context, attrs);
        inflater = LayoutInflater.from(context);
        initialize();

    }

    public CustomNumericFollow(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        initialize();

    }

    @TargetApi(21)
    public CustomNumericFollow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        inflater = LayoutInflater.from(context);
        initialize();

    }

    private void initialize() {

        view = inflater.inflate(R.layout.layout_custom_numeric_follow, this, true);
        layoutFollow = (FrameLayout) view.findViewById(R.id.c_layoutFollow);
        txtFollowers = (CustomTextView) view.findViewById(R.id.c_txtFollowers);
        txtFollow = (CustomTextView) view.findViewById(R.id.c_txtFollow);
        txtUnFollow = (CustomTextView) view.findViewById(R.id.c_txtUnFollow);

        // inflate returned this view itself, so a click anywhere on the control toggles the state.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                isFollow = isFollow ? false : true;
                updateFollow();

            }

        });

    }

    private void setFollow(){

        // Widths are 0 before layout; the ratio then keeps its last value instead of dividing by
        // zero.
        if((txtFollowers.getWidth() != 0) && (layoutFollow.getWidth() != 0)){

            followersWidth = (float)txtFollowers.getWidth() / (float)layoutFollow.getWidth();

        }

        // E.g. a 60 px count in a 240 px layout gives 0.25, so the count slides from 0 to 0.75 of
        // its parent's width and stays there through fillAfter.
        txtFollowers.startAnimation(inFromLeftAnimation(followersWidth));
        txtFollowers.setText("" + followers);
        txtFollowers.setTextColor(G.resources.getColor(R.color.colorBlue));
        txtFollow.setTextColor(G.resources.getColor(R.color.colorWhite));

        // Both backgrounds must be TransitionDrawables, or the cast throws ClassCastException.
        // These fields are set only here, so setUnFollow skips the reverse until setFollow has run.
        followTransition = (TransitionDrawable) layoutFollow.getBackground();
        followerTransition = (TransitionDrawable) txtFollowers.getBackground();
        // The follow background changes over 150 ms and the count's over 100 ms.
        followTransition.startTransition(150);
        followerTransition.startTransition(100);
        txtFollow.setVisibility(VISIBLE);
        txtUnFollow.setVisibility(INVISIBLE);

        isFollow = true;

    }

    /**
     * Changes the number with no animation and no change of state.
     */
    public void setFollowers(int numFollowers){

        followers = numFollowers;
        txtFollowers.setText("" + followers);

    }

    public int getFollowers(){

        return followers;

    }

    private void setUnFollow(){

        if((txtFollowers.getWidth() != 0) && (layoutFollow.getWidth() != 0)){

            followersWidth = (float)txtFollowers.getWidth() / (float)layoutFollow.getWidth();

        }

        // Slides from 1 - ratio back to the start position, the reverse of the slide in setFollow.
        txtFollowers.startAnimation(outToLeftAnimation(followersWidth));
        txtFollowers.setText(followers + "");
        txtFollowers.setTextColor(G.resources.getColor(R.color.colorWhite));
        if(followTransition != null){
            // setFollow sets both drawables together, so checking one covers both.
            followTransition.reverseTransition(150);
            followerTransition.reverseTransition(150);
        }

        txtFollow.setVisibility(INVISIBLE);
        txtUnFollow.setVisibility(VISIBLE);
        isFollow = false;

    }

    public void setIsFollow(boolean follow){

        isFollow = follow;
        updateFollow();

    }

    private void updateFollow(){

        if(isFollow){

            setFollow();

        }else{

            setUnFollow();

        }

    }

    /**
     * Inverts the state the same way a click does.
     */
    public void updateFollowView(){

        isFollow = !isFollow;
        updateFollow();

    }

    public boolean getIsFollow(){

        return isFollow;

    }

    /**
     * Only X moves, by fractions of the animated view's parent width. fillBefore and fillAfter
     * hold the start and end offsets outside the 250 ms run, and AccelerateInterpolator makes the
     * motion speed up.
     */
    private Animation outToLeftAnimation(float followersRate) {

        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f - followersRate,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoLeft.setDuration(250);
        outtoLeft.setFillAfter(true);
        outtoLeft.setFillBefore(true);
        outtoLeft.setInterpolator(new AccelerateInterpolator());

        return outtoLeft;
    }

    /**
     * The reverse of outToLeftAnimation: from 0 to 1 - followersRate.
     */
    private Animation inFromLeftAnimation(float followersRate) {

        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f - followersRate,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(250);
        inFromLeft.setFillAfter(true);
        inFromLeft.setFillBefore(true);
        inFromLeft.setInterpolator(new AccelerateInterpolator());

        return inFromLeft;
    }

}
