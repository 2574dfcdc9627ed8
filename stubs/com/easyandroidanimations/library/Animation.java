package com.easyandroidanimations.library;

/**
 * A stand-in for the easyandroidanimations library, not the library: the base type of its
 * animations, as far as the app uses it (gallery/DetailActivity).
 */
public abstract class Animation {

    /**
     * Starts the animation.
     */
    public abstract void animate();
}
