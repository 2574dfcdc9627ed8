/*
 * Single no-argument callback an implementer receives to signal completion of a blur.
 */
package com.syretor.address.utility.main.blur_behind;

public interface OnBlurCompleteListener
{
    void onBlurComplete();
}
