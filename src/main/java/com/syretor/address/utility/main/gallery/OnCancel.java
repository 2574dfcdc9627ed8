/*
 * No-argument callback that cancel runs after its teardown on click.
 */
package com.syretor.address.utility.main.gallery;

public interface OnCancel {
    void onCancel();
}
