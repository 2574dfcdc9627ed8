/*
 * No-argument callback that delete runs after its teardown on click.
 */
package com.syretor.address.utility.main.gallery;

public interface OnDelete {
    void onDelete();
}
