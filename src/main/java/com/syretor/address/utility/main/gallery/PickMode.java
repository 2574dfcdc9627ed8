/*
 * Chooses whether start opens the media picker dialog or a system file chooser.
 */
package com.syretor.address.utility.main.gallery;

public enum PickMode {
    PICK_FILE, MEDIA_PICKER
}
