/*
 * Shows a full-screen dialog fragment that lets the user pick an image or video from the gallery
 * or capture one with the camera. It then hands the file path back through ResultCallback and
 * closes itself. Setters for the title, layout, button ids, media type, output path and video
 * length must be called before the view is created, because onCreateView inflates the layout,
 * looks up the views and wires their clicks. Each button starts an external activity for a result,
 * and onActivityResult tells the two apart by request code before dismissing.
 */
package com.syretor.address.utility.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syretor.address.R;

import java.io.File;

public class MediaPicker extends DialogFragment {
    private View view;
    String title;
    /**
     * Used as a view id inside the inflated layout, not as a string resource; the view with that
     * id must be a TextView.
     */
    int titleResId;
    private Activity activity;
    private int defultView = R.layout.default_view;
    /**
     * -1 means no custom layout, so the default one is inflated.
     */
    private int customResId = -1;
    private View txtTite;
    private View imgCamera;
    private View imgGallery;
    /**
     * These button ids are looked up in whichever layout is inflated. An id that is not found
     * leaves that button without a click handler.
     */
    private int galleryImageViewId = R.id.imgGallery;
    private int cameraImageViewId = R.id.imgCamera;
    private ResultCallback resultCallback;
    /**
     * Request codes that let onActivityResult tell gallery and camera results apart.
     */
    private static final int REQUEST_CAMERA_INTENT = 1220;
    private static final int REQUEST_GALLERY_INTENT = 1221;
    /**
     * Default capture target, a fixed tmp.jpg at the external storage root. It is used for video
     * capture too unless it is replaced.
     */
    private String cameraDestiantionFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp.jpg";
    public static final int VIDEO = 0;
    public static final int IMAGE = 1;
    /**
     * Any value other than VIDEO behaves as IMAGE.
     */
    private int mediaType = IMAGE;

    /**
     * Passed as the capture duration limit in seconds; at 0 no limit is sent.
     */
    private int videoDuration = 0;

    /**
     * True when the last successful result came from the camera.
     */
    private boolean isCapture = false;

    public MediaPicker() {

    }

    public void setTitle(String title, int titleResId) {
        this.title = title;
        this.titleResId = titleResId;
    }

    public void setCustomView(int customResId) {
        this.customResId = customResId;
    }

    private View getView(LayoutInflater inflater, ViewGroup container) {
        if (customResId != -1) {
            return inflater.inflate(customResId, container, false);
        } else {
            return inflater.inflate(defultView, container, false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for getPath, which runs its query through this activity.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = getView(inflater, container);
        setViews();
        setOnclicks();
        // The title is applied only when both the text and a positive view id were given.
        if (title != null && titleResId > 0) {
            ((TextView) txtTite).setText(this.title);
        }
        return view;
    }

    private void setOnclicks() {
        if (imgGallery != null) {
            imgGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGalleryIntent();
                }
            });
        }
        if (imgCamera != null) {
            imgCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCameraIntent();
                }
            });
        }
    }

    /**
     * The camera app writes into cameraDestiantionFilePath through EXTRA_OUTPUT. That same path is
     * what the callback reports, since no path is read from the returned intent.
     */
    private void showCameraIntent() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (mediaType == VIDEO) {
            cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (videoDuration > 0) {
                cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoDuration);
            }
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraDestiantionFilePath)));
        startActivityForResult(cameraIntent, REQUEST_CAMERA_INTENT);
    }

    private void showGalleryIntent() {
        // Picks from the shared image collection, or from the video collection in VIDEO mode.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (mediaType == VIDEO) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_GALLERY_INTENT);
    }

    private void setViews() {
        imgGallery = view.findViewById(galleryImageViewId);
        imgCamera = view.findViewById(cameraImageViewId);
        txtTite = view.findViewById(titleResId);
    }

    public void setGalleryButtonId(int imgGallery) {
        galleryImageViewId = imgGallery;
    }

    public void setCameraButtonId(int imgCamera) {
        cameraImageViewId = imgCamera;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results skip the callback, but the dialog is still dismissed below.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GALLERY_INTENT) {
                isCapture = false;
                if (resultCallback != null) {
                    // The Uri returned by the gallery goes through FileHelper.getRealPath before
                    // it reaches the callback.
                    resultCallback.onResult(FileHelper.getRealPath(data.getData()), false);
                }
            }
            if (requestCode == REQUEST_CAMERA_INTENT) {
                isCapture = true;
                if (resultCallback != null) {
                    resultCallback.onResult(cameraDestiantionFilePath, true);
                }
            }
        }
        dismiss();
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Reads the DATA column of the first row for the Uri, and returns null when the query gives no
     * cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        String filePath = null;
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
        }
        return filePath;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed at creation, before any content is set, which the window
        // requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog. The window is made full
        // size with a transparent background, so the inflated layout alone defines what is seen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    public void setCameraDestiantionFilePath(String cameraDestiantionFilePath) {
        this.cameraDestiantionFilePath = cameraDestiantionFilePath;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public interface ResultCallback {
        void onResult(String filePath, boolean fromCamera);
    }

    public void setMaxVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public boolean isCapture() {
        return isCapture;
    }
}
