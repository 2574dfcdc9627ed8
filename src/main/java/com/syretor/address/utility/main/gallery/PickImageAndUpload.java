/*
 * Lets a screen pick an image, a video or any file and upload it over FTP, reporting progress and
 * a download URL. A caller configures one instance through chained setters, each of which returns
 * the same object, and then calls start. start opens either a media picker dialog, whose result
 * arrives in onResult, or a system file chooser, whose result arrives in onActivityResult. Images
 * are resized and previewed before upload. With thumbnails enabled, a second upload of the
 * thumbnail must reach 100 before completion is reported. Each new upload disconnects the previous
 * one, and finish removes the result listener and disconnects any open uploads.
 */
package com.syretor.address.utility.main.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syretor.address.ActivityMain;
import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.syretor.address.utility.main.FileHelper;
import com.syretor.address.utility.main.ImageHelper;
import com.syretor.address.utility.main.ImageResize;
import com.syretor.address.utility.main.MediaPicker;
import com.syretor.address.utility.main.SessionIdentifierGenerator;
import com.syretor.address.utility.main.UploadToFtp;

import java.io.File;

/**
 * Implements the picker callback so the dialog hands the chosen file back to onResult.
 */
public class PickImageAndUpload implements MediaPicker.ResultCallback {

    /**
     * Subfolder appended to USER_DIR to form every upload target; finalFolder replaces it and adds
     * the trailing slash.
     */
    private String FINAL_FOLDER = "other/";

    private static String USER_DIR = "Address/public/app/user/";
    /**
     * The same credentials go to every UploadToFtp built in this class.
     */
    private static String USERNAME = "FTP_USERNAME";
    private static String PASSWORD = "FTP_PASSWORD";
    // Host, port and download prefix are settings (system properties); the defaults are the app's servers.
    private static String HOST = System.getProperty("address.ftp.host", "203.0.113.10");
    /**
     * If the property is not a number, Integer.parseInt throws NumberFormatException during class
     * initialization, and the class cannot be used.
     */
    private static int PORT = Integer.parseInt(System.getProperty("address.ftp.port", "65"));

    /**
     * Put in front of the server-relative upload path to form each download URL handed to callers.
     */
    private static String DOWNLOAD_PATH_PREFIX = System.getProperty("address.files", "http://203.0.113.10:66/");

    ProgressBar progress;
    View actionView;
    MediaPickerType mediaPickerType;

    Activity activity;
    Fragment fragment;
    /**
     * onActivityResult matches against this code; start overwrites it with the fragment's id
     * whenever a fragment is set.
     */
    private int PICKFILE_REQUEST_CODE = 6521;
    /**
     * Target size passed to ImageResize for picked images; call resize before the pick to change
     * it.
     */
    private int resizeHeight = 800;
    private int resizeWidth = 800;
    /**
     * Set when an upload starts, and cleared at 100 percent in uploadComplete or the plain upload
     * callback, or by finish.
     */
    private boolean isUploading = false;
    boolean isDynamic = false;
    /**
     * -1 means no animation; any other value is loaded as an animation resource for the progress
     * bar.
     */
    int anim = -1;
    /**
     * When true, a thumbnail is made and uploaded after the main file, and completion waits until
     * that upload finishes.
     */
    boolean isThumbnail = false;
    /**
     * Set when a thumbnail is made; thumbnailUrl is set only when a main upload with thumbnails on
     * reaches 100.
     */
    String thumbnailPath = "";
    String thumbnailUrl = "";

    OnUploadProgress onUploadProgress;
    OnUploadComplete onUploadComplete;
    PreUpload preUpload;
    String title;

    /**
     * Starts as an idle instance, and each upload replaces it with a new one, so it is never null
     * here.
     */
    UploadToFtp uploadToFtp = new UploadToFtp();
    UploadToFtp uploadThumbnailToFtp;
    /**
     * Assigned by the main upload's callback at 100 percent, and read when the thumbnail upload
     * reaches 100.
     */
    OnThumbnailUploadComplete onThumbnailUploadComplete;

    ImageView imgView;

    /**
     * Points to this instance; every chained setter returns it.
     */
    PickImageAndUpload pickImageAndUpload;
    /**
     * Kept so that finish can unregister the same listener from ActivityMain.
     */
    private ActivityMain.OnActivityResult onActivityResult;


    /**
     * Stores the activity that launches the picker dialog and the file chooser; all other settings
     * come from the chained setters.
     */
    public PickImageAndUpload(Activity activity) {
        this.activity = activity;
        this.pickImageAndUpload = this;
    }

    public PickImageAndUpload setMediaPickerType(MediaPickerType mediaPickerType) {
        this.mediaPickerType = mediaPickerType;

        return pickImageAndUpload;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * When grantPermission returns false, this returns at once without opening anything, so the
     * caller has to call start again.
     */
    public PickImageAndUpload start(PickMode pickMode) {
        if (!ActivityMain.grantPermission(46, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return pickImageAndUpload;
        }

        if (pickMode == PickMode.MEDIA_PICKER) {
            MediaPicker mediaPicker = new MediaPicker();
            mediaPicker.setCustomView(R.layout.dialog_pick_image);
            mediaPicker.setGalleryButtonId(R.id.layoutGallery);
            mediaPicker.setCameraButtonId(R.id.layoutCamera);

            if (title != null && !title.isEmpty())
                mediaPicker.setTitle(title, R.id.txtTitle);
            // Video captures get a new randomly named .mp4, while image captures reuse the fixed
            // temp.jpg path.
            if (mediaPickerType != null && mediaPickerType == MediaPickerType.Video) {
                mediaPicker.setMediaType(MediaPicker.VIDEO);
                mediaPicker.setTitle("انتخاب ویدئو", R.id.txtTitle);
                mediaPicker.setCameraDestiantionFilePath(G.DIR_PICK_IMAGE + SessionIdentifierGenerator.nextSessionId() + ".mp4");
            } else {
                mediaPicker.setMediaType(MediaPicker.IMAGE);
                mediaPicker.setTitle("انتخاب تصویر", R.id.txtTitle);
                mediaPicker.setCameraDestiantionFilePath(G.DIR_PICK_IMAGE + "temp.jpg");
            }
            // The picker reports the chosen file through onResult on this object.
            mediaPicker.setResultCallback(this);
            mediaPicker.show(((ActivityMain) activity).getSupportFragmentManager(), "mediaPicker");
        } else if (pickMode == PickMode.PICK_FILE) {
            // With a fragment set, its id becomes the request code, so onActivityResult accepts
            // only results that carry that id.
            if (fragment != null)
                PICKFILE_REQUEST_CODE = fragment.getId();

            // filesIntent
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Limits the chooser to files on the device that can be opened as content streams.
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            activity.startActivityForResult(intent, PICKFILE_REQUEST_CODE);

            // SET ON ACTIVITY RESULT
            this.onActivityResult = new ActivityMain.OnActivityResult() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    PickImageAndUpload.this.onActivityResult(requestCode, resultCode, data);
                }
            };
            ActivityMain.setOnActivityResult(onActivityResult);
        }

        return pickImageAndUpload;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored; a chosen file is uploaded as it is,
        // with no resize, preview or thumbnail.
        if (requestCode == PICKFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri returnUri = data.getData();
            upload(FileHelper.getRealPath(returnUri));
        }
    }

    /**
     * Affects only picked images, which onResult resizes before upload.
     */
    public PickImageAndUpload resize(int width, int height) {
        this.resizeHeight = height;
        this.resizeWidth = width;

        return pickImageAndUpload;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public PickImageAndUpload progressProcess(OnUploadProgress onUploadProgress) {
        this.onUploadProgress = onUploadProgress;
        return pickImageAndUpload;
    }

    public PickImageAndUpload progress(ProgressBar progress) {
        this.progress = progress;
        return pickImageAndUpload;
    }

    public PickImageAndUpload action(View actionView) {
        this.actionView = actionView;
        return pickImageAndUpload;
    }

    public PickImageAndUpload uploaded(OnUploadComplete onUploadComplete) {
        this.onUploadComplete = onUploadComplete;
        return pickImageAndUpload;
    }

    public PickImageAndUpload placeholder(ImageView imgView, boolean isDynamic) {
        this.imgView = imgView;
        this.isDynamic = isDynamic;

        return pickImageAndUpload;
    }

    public PickImageAndUpload placeholder(ImageView imgView) {
        this.imgView = imgView;

        return pickImageAndUpload;
    }

    /**
     * On click, clears the preview target, disconnects through finish and then runs onCancel.
     */
    public PickImageAndUpload cancel(View view, final OnCancel onCancel) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgView != null)
                    Log.d("LOG", "CANCEL");

                imgView = null;

                finish();

                if (onCancel != null)
                    onCancel.onCancel();

            }
        });

        return pickImageAndUpload;
    }

    /**
     * On click, does the same teardown as cancel but reports through onDelete.
     */
    public PickImageAndUpload delete(View view, final OnDelete onDelete) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgView != null) {
                    Log.d("LOG", "DELETE");
                }

                imgView = null;

                finish();

                if (onDelete != null)
                    onDelete.onDelete();

            }
        });

        return pickImageAndUpload;
    }

    public PickImageAndUpload setPreUpload(PreUpload preUpload) {
        this.preUpload = preUpload;
        return pickImageAndUpload;
    }

    /**
     * Removes the file-chooser listener, disconnects the main and thumbnail uploads and clears
     * isUploading; the progress bar and the action view are left as they are.
     */
    public void finish() {
        if (onActivityResult != null)
            ActivityMain.remoceOnActivityResult(onActivityResult);

        if (uploadToFtp != null) {
            uploadToFtp.disconnect();
            isUploading = false;
        }

        if (uploadThumbnailToFtp != null) {
            uploadThumbnailToFtp.disconnect();
        }
    }

    public PickImageAndUpload anim(int anim) {
        this.anim = anim;
        return pickImageAndUpload;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Takes a name without a trailing slash: finalFolder("docs") makes the target USER_DIR +
     * "docs/". It affects only uploads started afterwards.
     */
    public PickImageAndUpload finalFolder(String folderName) {
        FINAL_FOLDER = folderName + "/";
        return pickImageAndUpload;
    }

    public boolean isThumbnail() {
        return isThumbnail;
    }

    public PickImageAndUpload setIsThumbnail(boolean thumbnail) {
        isThumbnail = thumbnail;
        return pickImageAndUpload;
    }

    public PickImageAndUpload upload(final String filePath) {
        // The name is the text after the last slash; with no slash, lastIndexOf returns -1 and the
        // whole path is used.
        final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());

        if (preUpload != null)
            preUpload.preUpload(filePath, fileName);

        // The action view is disabled only when a progress bar is set, and it is re-enabled at 100
        // percent.
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(1);

            if (anim != -1)
                progress.startAnimation(AnimationUtils.loadAnimation(G.context, anim));

            if (actionView != null)
                actionView.setEnabled(false);
        }

        // Any earlier upload on this instance is disconnected before the new one starts.
        if (uploadToFtp != null)
            uploadToFtp.disconnect();

        // StartUpload
        isUploading = true;
        uploadToFtp = new UploadToFtp();
        uploadToFtp.setFoldePath(USER_DIR + FINAL_FOLDER)
                .setUsername(USERNAME)
                .setPassword(PASSWORD)
                .setHost(HOST)
                .setPort(PORT)
                .setOnUploadFinished(null)
                .setOnUploadProgress(new UploadToFtp.OnUploadProgress() {
                    @Override
                    public void onUploadProgress(int prog, String uploadPath) {
                        if (progress != null)
                            progress.setProgress(prog);

                        // At 100 the completion callback runs first, and the generic progress
                        // listener below still receives the 100.
                        if (prog == 100) {
                            isUploading = false;
                            if (onUploadComplete != null)
                                onUploadComplete.onUploadComplete(uploadPath, filePath, DOWNLOAD_PATH_PREFIX + uploadPath, fileName);

                            if (progress != null) {
                                progress.setVisibility(View.INVISIBLE);

                                if (anim != -1)
                                    progress.clearAnimation();

                                if (actionView != null)
                                    actionView.setEnabled(true);
                            }
                        }

                        if (onUploadProgress != null) {
                            onUploadProgress.onUploadProgress(prog, uploadPath, filePath);
                        }
                    }
                })
                .uploadFile(filePath);

        return pickImageAndUpload;
    }

    /**
     * Runs on its own UploadToFtp, so it leaves the main upload connected; it targets the same
     * folder and reports only through onThumbnailUploadComplete at 100.
     */
    public PickImageAndUpload uploadThumbnail(String thumbnailPath) {

        if (uploadThumbnailToFtp != null)
            uploadThumbnailToFtp.disconnect();

        uploadThumbnailToFtp = new UploadToFtp();
        uploadThumbnailToFtp
                .setFoldePath(USER_DIR + FINAL_FOLDER)
                .setUsername(USERNAME)
                .setPassword(PASSWORD)
                .setHost(HOST)
                .setPort(PORT)
                .setOnUploadFinished(null)
                .setOnUploadProgress(new UploadToFtp.OnUploadProgress() {
                    @Override
                    public void onUploadProgress(int prog, String uploadPath) {
                        if (prog == 100 && onThumbnailUploadComplete != null) {
                            onThumbnailUploadComplete.onComplete();
                        }
                    }
                })
                .uploadFile(thumbnailPath);

        return pickImageAndUpload;
    }

    /**
     * Video picks go to uploadVideo unchanged; image picks are copied into a new randomly named
     * jpg, and that copy is previewed and uploaded.
     */
    @Override
    public void onResult(String destinationPath, boolean isCapture) {

        if (mediaPickerType != null && mediaPickerType == MediaPickerType.Video) {
            uploadVideo(destinationPath);
        } else {

            final String resizePath = G.DIR_PICK_IMAGE + SessionIdentifierGenerator.nextSessionId() + ".jpg";
            // From here on, the resized copy is used instead of the file at destinationPath.
            ImageResize.resizeImage(destinationPath, resizePath, resizeWidth, resizeHeight, 100);

            Common.Log("destination path : " + destinationPath);
            Common.Log("resize path : " + resizePath);

            final String fileName = resizePath.substring(resizePath.lastIndexOf("/") + 1, resizePath.length());

            // The bitmap from rotateImageIfNeeded is used only for the full-image preview.
            Bitmap bitmap = ImageHelper.rotateImageIfNeeded(resizePath);

            // The thumbnail is made before the preview, because the preview may show it in place
            // of the full image.
            if (isThumbnail()) {
                thumbnailPath = ImageHelper.createThumbnail(resizePath);
            }

            // isDynamic makes the view's height follow the bitmap's aspect ratio, otherwise the
            // bitmap is set directly; in both cases isThumbnail picks the thumbnail over the full
            // image.
            if (imgView != null) {
                if (isDynamic) {
                    if (!isThumbnail)
                        setImageDynamicHeight(imgView, bitmap);
                    else
                        setImageDynamicHeight(imgView, BitmapFactory.decodeFile(thumbnailPath));
                } else
                    if (!isThumbnail)
                        imgView.setImageBitmap(bitmap);
                    else
                        imgView.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
            }

            // preUpload gets the resized path, not the picked one.
            if (preUpload != null)
                preUpload.preUpload(resizePath, fileName);

            if (progress != null)
            {
                progress.setVisibility(View.VISIBLE);
                progress.setProgress(1);

                if (anim != -1)
                    progress.startAnimation(AnimationUtils.loadAnimation(G.context, anim));

                if (actionView != null)
                    actionView.setEnabled(false);
            }


            if (uploadToFtp != null)
                uploadToFtp.disconnect();

            // StartUpload
            isUploading = true;
            uploadToFtp = new UploadToFtp();
            uploadToFtp
                    .setFoldePath(USER_DIR + FINAL_FOLDER)
                    .setUsername(USERNAME)
                    .setPassword(PASSWORD)
                    .setHost(HOST)
                    .setPort(PORT)
                    .setOnUploadFinished(null)
                    .setOnUploadProgress(new UploadToFtp.OnUploadProgress() {
                        @Override
                        public void onUploadProgress(int prog, final String uploadPath) {
                            if (progress != null)
                                progress.setProgress(prog);

                            // With thumbnails on, completion waits: the thumbnail upload starts,
                            // and its 100 percent callback calls uploadComplete. Without
                            // thumbnails, completion is reported here.
                            if (prog == 100) {

                                if (isThumbnail()) {
                                    uploadThumbnail(thumbnailPath);
                                    onThumbnailUploadComplete = new OnThumbnailUploadComplete() {
                                        @Override
                                        public void onComplete() {
                                            uploadComplete(uploadPath, resizePath, fileName);
                                        }
                                    };

                                    // String.replace swaps every occurrence of fileName;
                                    // uploadPath "u/x.jpg" with fileName "x.jpg" gives a URL
                                    // ending in "u/tb_x.jpg".
                                    thumbnailUrl = DOWNLOAD_PATH_PREFIX + uploadPath.replace(fileName, "tb_" + fileName);
                                } else {
                                    uploadComplete(uploadPath, resizePath, fileName);
                                }
                            }

                            if (onUploadProgress != null) {
                                // Every step, 100 included, is forwarded together with the resized
                                // file's path.
                                onUploadProgress.onUploadProgress(prog, uploadPath, resizePath);
                            }
                        }
                    })
                    .uploadFile(resizePath);

        }
    }

    /**
     * Uploads the video as it was picked, with no resize or dynamic height. The thumbnail comes
     * from the media store entry for the file and is previewed only when isThumbnail is set.
     */
    private void uploadVideo(final String destinationPath) {

        final String fileName = destinationPath.substring(destinationPath.lastIndexOf("/") + 1, destinationPath.length());

        thumbnailPath = ImageHelper.getThumbnailPathForLocalFile(G.currentActivity, ImageHelper.getImageContentUri(G.context, new File(destinationPath)));

        if (imgView != null && isThumbnail)
            imgView.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));

        if (preUpload != null)
            preUpload.preUpload(destinationPath, fileName);

        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(1);

            if (anim != -1)
                progress.startAnimation(AnimationUtils.loadAnimation(G.context, anim));

            if (actionView != null)
                actionView.setEnabled(false);
        }

        if (uploadToFtp != null)
            uploadToFtp.disconnect();

        // StartUpload
        isUploading = true;
        uploadToFtp = new UploadToFtp();
        uploadToFtp.setFoldePath(USER_DIR + FINAL_FOLDER)
                .setUsername(USERNAME)
                .setPassword(PASSWORD)
                .setHost(HOST)
                .setPort(PORT)
                .setOnUploadFinished(null)
                .setOnUploadProgress(new UploadToFtp.OnUploadProgress() {
                    @Override
                    public void onUploadProgress(int prog, final String uploadPath) {
                        if (progress != null)
                            progress.setProgress(prog);

                        if (prog == 100) {

                            if (isThumbnail()) {
                                uploadThumbnail(thumbnailPath);
                                onThumbnailUploadComplete = new OnThumbnailUploadComplete() {
                                    @Override
                                    public void onComplete() {
                                        uploadComplete(uploadPath, destinationPath, fileName);
                                    }
                                };

                                // Keeps the video's server folder and the local thumbnail's file
                                // name: uploadPath "u/v/clip.mp4" with thumbnailPath "/t/a.jpg"
                                // gives the prefix + "u/v/a.jpg".
                                String thumbnailName = thumbnailPath.substring(thumbnailPath.lastIndexOf("/") + 1, thumbnailPath.length());
                                String uploadDir = uploadPath.substring(0, uploadPath.lastIndexOf("/") + 1);

                                thumbnailUrl = DOWNLOAD_PATH_PREFIX + uploadDir + thumbnailName;
                            } else {
                                uploadComplete(uploadPath, destinationPath, fileName);
                            }
                        }

                        if (onUploadProgress != null) {
                            onUploadProgress.onUploadProgress(prog, uploadPath, destinationPath);
                        }
                    }
                })
                .uploadFile(destinationPath);
    }

    /**
     * Final step shared by image and video uploads: it clears isUploading, reports the paths and
     * the download URL, then hides the progress bar and re-enables the action view.
     */
    private void uploadComplete(String uploadPath, String resizePath, String fileName) {
        isUploading = false;
        if (onUploadComplete != null)
            onUploadComplete.onUploadComplete(uploadPath, resizePath, DOWNLOAD_PATH_PREFIX + uploadPath, fileName);

        if (progress != null) {
            progress.setVisibility(View.INVISIBLE);

            if (anim != -1)
                progress.clearAnimation();

            if (actionView != null)
                actionView.setEnabled(true);
        }
    }

    public void setImageDynamicHeight(final ImageView imageView, final Bitmap source) {

        // Waits for a layout pass in which the view has a nonzero width, then removes itself so
        // the scaling runs only once.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = imageView.getWidth();
                if (width == 0)
                    return;
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Keeps the source's aspect ratio: an 800x600 source in a 400-wide view gives a
                // scale of 0.75 and a height of 300.
                double tempScale = (double) source.getHeight() / source.getWidth();
                int height = (int) (width * tempScale);

                /* ------- Resizing the bitmap ---------*/
                Bitmap result = null;
                result = Bitmap.createScaledBitmap(source, width, height, false);
                imageView.setImageBitmap(result);
            }
        });

    }

    /**
     * Empty until a main upload with thumbnails on reaches 100; it is set before the thumbnail
     * upload itself finishes.
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Links the thumbnail upload's 100 percent callback to the main upload's pending completion.
     */
    public interface OnThumbnailUploadComplete {
        void onComplete();
    }
}
