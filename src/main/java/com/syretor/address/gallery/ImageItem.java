package com.syretor.address.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One gallery entry, a picture or a video. url is the thumbnail (for a video, its still);
 * videoUrl is the full file, picture or video, that is shown large and downloaded. The public
 * download fields and the two listeners belong to the screen showing the item and are not
 * parcelled: DetailActivity receives only name, url, videoUrl and the video flag.
 */
public class ImageItem implements Parcelable {

    private String name;
    private String url;
    private String videoUrl;
    private boolean video;

    public boolean isDownloaded;
    public boolean isDownloading;
    /**
     * Percent, 0 to 100.
     */
    public int downloadProgress;

    private OnDownloadClickListener onDownloadClickListener;
    private OnDownloadCompleteListener onDownloadCompleteListener;

    public interface OnDownloadClickListener {
        void onDownloadClick();
    }

    public interface OnDownloadCompleteListener {
        void onDownloadComplete();
    }

    public ImageItem() {
    }

    protected ImageItem(Parcel in) {
        name = in.readString();
        url = in.readString();
        videoUrl = in.readString();
        video = in.readByte() != 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(videoUrl);
        dest.writeByte((byte) (video ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean getVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public OnDownloadClickListener getOnDownloadClickListener() {
        return onDownloadClickListener;
    }

    public void setOnDownloadClickListener(OnDownloadClickListener onDownloadClickListener) {
        this.onDownloadClickListener = onDownloadClickListener;
    }

    public OnDownloadCompleteListener getOnDownloadCompleteListener() {
        return onDownloadCompleteListener;
    }

    public void setOnDownloadCompleteListener(OnDownloadCompleteListener onDownloadCompleteListener) {
        this.onDownloadCompleteListener = onDownloadCompleteListener;
    }
}
