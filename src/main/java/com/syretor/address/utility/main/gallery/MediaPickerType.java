/*
 * Chooses image or video picking; Video sends uploads through the video path.
 */
package com.syretor.address.utility.main.gallery;

public enum MediaPickerType {
    Image, Video
}
