package com.easyandroidanimations.library;

/**
 * A stand-in for the easyandroidanimations library, not the library: told when an animation has
 * ended.
 */
public interface AnimationListener {

    void onAnimationEnd(Animation animation);
}
