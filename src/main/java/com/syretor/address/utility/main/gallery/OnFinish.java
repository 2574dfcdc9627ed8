/*
 * No-argument completion callback with a single method and no result.
 */
package com.syretor.address.utility.main.gallery;

public interface OnFinish {
    void onFinish();
}
