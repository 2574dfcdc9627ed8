/*
 * Toggle that shows either a follow layout or an unfollow layout and switches between them on each
 * click. setFollow and setUnFollow keep the isFollow flag and the visible layout in step, and
 * updateFollow picks between them from the flag.
 */
package com.syretor.address.custom_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.syretor.address.R;

public class CustomFollow extends LinearLayout {

    private View view;
    private LinearLayout layoutFollow;
    private LinearLayout layoutUnFollow;
    private LayoutInflater inflater;
    private boolean isFollow = false;



    public CustomFollow(Context context) {

        super(context);
        inflater = LayoutInflater.from(context);
        initialize();

    }

    public CustomFollow(Context context, AttributeSet attrs) {

        super(context, attrs);
        inflater = LayoutInflater.from(context);
        initialize();

    }

    public CustomFollow(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        initialize();

    }

    @TargetApi(21)
    public CustomFollow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        inflater = LayoutInflater.from(context);
        initialize();

    }

    private void initialize() {

        view = inflater.inflate(R.layout.layout_custom_follow, this, true);
        layoutFollow = (LinearLayout)view.findViewById(R.id.c_layoutFollow);
        layoutUnFollow = (LinearLayout)view.findViewById(R.id.c_layoutUnFollow);
        // The control starts in the follow state, overriding the field's initial false.
        setFollow();
        // With attachToRoot true, inflate returns this view, so the listener covers the whole
        // control and another setOnClickListener call would replace the toggle.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                isFollow = isFollow ? false : true;
                updateFollow();

            }

        });

    }

    private void setFollow(){

        layoutFollow.setVisibility(VISIBLE);
        layoutUnFollow.setVisibility(GONE);
        isFollow = true;

    }

    private void setUnFollow(){

        layoutFollow.setVisibility(GONE);
        layoutUnFollow.setVisibility(VISIBLE);
        isFollow = false;

    }

    /**
     * Sets the state from outside and redraws; unlike a click it does not invert the current
     * value.
     */
    public void setIsFollow(boolean follow){

        isFollow = follow;
        updateFollow();

    }

    public void updateFollow(){

        if(isFollow){

            setFollow();

        }else{

            setUnFollow();

        }

    }

    public boolean getIsFollow(){

        return isFollow;

    }

}
