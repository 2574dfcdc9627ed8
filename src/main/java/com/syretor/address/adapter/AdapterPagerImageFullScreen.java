/*
 * Shows a full-screen ViewPager of ImageItem entries; each page loads a picture through Picasso,
 * and video items also get a play button and a ring-shaped download progress indicator. Download
 * state lives on each ImageItem (isDownloaded, isDownloading, downloadProgress) rather than in the
 * views, because getItemPosition returns POSITION_NONE and every notifyDataSetChanged rebuilds all
 * pages from that state. Playing a video either opens the copy in G.DIR_DOWNLOAD_VIDEO or queues
 * it with DownloadManager, while image items get a download callback attached to the item for
 * callers elsewhere to fire. Completed downloads are copied out of G.DIR_TEMP into the matching
 * download folder.
 */
package com.syretor.address.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.syretor.address.download.DownloadManager;
import com.syretor.address.gallery.ImageItem;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class AdapterPagerImageFullScreen extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;

    ArrayList<ImageItem> images = new ArrayList<>();

    OnImageViewClickListener onImageViewClickListener;

    /**
     * Lets setImagePicasso chain a second load after the first one succeeds; it is used to swap a
     * thumbnail for the full-size image.
     */
    private interface OnSuccessPicasso {
        void onSuccess();
    }

    public interface OnImageViewClickListener {
        void onClick();
    }

    public AdapterPagerImageFullScreen(Context context, Fragment fragment, ArrayList<ImageItem> images) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.images = images;

        // The fragment must implement OnImageViewClickListener or this cast throws
        // ClassCastException; a null fragment leaves the listener null, which the tap handler
        // checks before calling.
        onImageViewClickListener = (OnImageViewClickListener) fragment;
    }


    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.layout_image_full_screen, container, false);
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        final ImageView imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
        final DonutProgress progress = (DonutProgress)itemView.findViewById(R.id.progress);

        // A white finished arc over a transparent track with transparent text, so only the
        // progress arc itself is visible.
        progress.setFinishedStrokeColor(G.resources.getColor(R.color.colorWhite));
        progress.setUnfinishedStrokeColor(G.resources.getColor(R.color.colorTransparent));
        progress.setTextColor(G.resources.getColor(R.color.colorTransparent));

        progress.setFinishedStrokeWidth(Common.dpToPx(2));
        progress.setUnfinishedStrokeWidth(Common.dpToPx(2));

        if (images.get(position).getVideo()) {

            String fileName = "";
            String url = images.get(position).getVideoUrl();
            // The local file name is everything after the last slash, e.g. media/clips/a.mp4 gives
            // a.mp4; a URL with no slash gives lastIndexOf -1, so the whole string is used.
            fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            // Downloaded state is recomputed from disk every time the page is built, so a file
            // added or deleted outside the adapter is picked up on the next rebuild.
            if (new File(G.DIR_DOWNLOAD_VIDEO + fileName).exists()) {
                images.get(position).isDownloaded = true;
            } else {
                images.get(position).isDownloaded = false;
            }

            imgPlay.setVisibility(View.VISIBLE);
            // Three states: a downloaded video shows the large play icon and no ring; one in
            // progress shows the ring at its saved percent; one not yet fetched shows a full ring
            // with the small icon.
            if (images.get(position).isDownloaded){
                progress.setVisibility(View.GONE);
                imgPlay.setImageDrawable(G.resources.getDrawable(R.drawable.ic_play_arrow_black_36dp));
            }else {
                if (images.get(position).isDownloading){
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(images.get(position).downloadProgress);
                    imgPlay.setImageDrawable(G.resources.getDrawable(R.drawable.ic_play_arrow_black_18dp));
                }else {
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(100);
                    imgPlay.setImageDrawable(G.resources.getDrawable(R.drawable.ic_play_arrow_black_18dp));
                }
            }

            // Video pages only show the thumbnail from getUrl, and no follow-up load is chained.
            setImagePicasso(imageView, images.get(position).getUrl(), null);
        } else {
            progress.setVisibility(View.GONE);
            imgPlay.setVisibility(View.GONE);

            String fileName = "";
            String url = images.get(position).getVideoUrl();
            // For image items the file name also comes from getVideoUrl, the same URL loaded as
            // the full-size picture below, and is checked against G.DIR_DOWNLOAD_IMAGE.
            fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (new File(G.DIR_DOWNLOAD_IMAGE + fileName).exists()) {
                images.get(position).isDownloaded = true;
            } else {
                images.get(position).isDownloaded = false;
            }

            // Image pages show the ring only while a download is running; otherwise it stays
            // hidden.
            if (images.get(position).isDownloaded){
                progress.setVisibility(View.GONE);
            }else {
                if (images.get(position).isDownloading){
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(images.get(position).downloadProgress);
                }else {
                    progress.setVisibility(View.GONE);
                }
            }
            // Show the small image first, then replace it with the full one once loaded
            setImagePicasso(imageView, images.get(position).getUrl(), new OnSuccessPicasso() {
                @Override
                public void onSuccess() {
                    // Runs only after the thumbnail has loaded; if both attempts for the full-size
                    // URL fail, setImagePicasso puts the default gallery picture in place of the
                    // thumbnail.
                    setImagePicasso(imageView, images.get(position).getVideoUrl(), null);
                }
            });
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImageViewClickListener != null) {
                    onImageViewClickListener.onClick();
                }
            }
        });

        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = "";
                String url = images.get(position).getVideoUrl();
                fileName = url.substring(url.lastIndexOf("/") + 1, url.length());


                // Read at click time, so a download that finished after the page was built is
                // played from disk instead of being queued again.
                if (images.get(position).isDownloaded) {
                    Common.showVideoIntent(G.DIR_DOWNLOAD_VIDEO + fileName);
                } else {

                    DownloadManager.addToDownloadList(url,
                            new DownloadManager.OnDownloadCompleteListener() {
                                @Override
                                public void onDownloadComplete(String url, String localPath) {
                                    images.get(position).isDownloaded = true;
                                    images.get(position).isDownloading = false;
                                    // Copies the finished file out of the temporary folder by
                                    // swapping the G.DIR_TEMP part of its path for
                                    // G.DIR_DOWNLOAD_VIDEO, then rebuilds all pages so they
                                    // reflect the new state.
                                    DownloadManager.copyFile(localPath, localPath.replace(G.DIR_TEMP, G.DIR_DOWNLOAD_VIDEO));
                                    notifyDataSetChanged();
                                }
                            },
                            new DownloadManager.OnDownloadProgress() {
                                @Override
                                public void onDownLoad(int percent) {
                                    // Progress updates this page's ring directly and also stores
                                    // the percent on the item, so a page rebuilt mid-download
                                    // resumes the ring at the same value.
                                    images.get(position).isDownloading = true;
                                    images.get(position).downloadProgress = percent;
                                    progress.setProgress(percent);
                                }
                            });
                }
            }
        });

        // Attached to the item rather than a view, so code holding the ImageItem can start the
        // download for an image page; it is set again each time this page is built.
        images.get(position).setOnDownloadClickListener(new ImageItem.OnDownloadClickListener() {
            @Override
            public void onDownloadClick() {
                String url = images.get(position).getVideoUrl();
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                DownloadManager.addToDownloadList(url,
                        new DownloadManager.OnDownloadCompleteListener() {
                            @Override
                            public void onDownloadComplete(String url, String localPath) {
                                images.get(position).isDownloaded = true;
                                images.get(position).isDownloading = false;
                                DownloadManager.copyFile(localPath, localPath.replace(G.DIR_TEMP, G.DIR_DOWNLOAD_IMAGE));
                                // This call needs the item's own completion listener to have been
                                // set, otherwise it throws NullPointerException.
                                images.get(position).getOnDownloadCompleteListener().onDownloadComplete();
                                notifyDataSetChanged();
                            }
                        },
                        new DownloadManager.OnDownloadProgress() {
                            @Override
                            public void onDownLoad(int percent) {
                                images.get(position).isDownloading = true;
                                images.get(position).downloadProgress = percent;
                                // Unlike the video path, image progress rebuilds every page on
                                // each percent update, redrawing the ring from downloadProgress.
                                notifyDataSetChanged();
                            }
                        });
            }
        });

        container.addView(itemView);
        return itemView;
    }

    // Forces every page to be rebuilt on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Loads url into imageView. An empty url shows G.DEFAULT_PIC_GALLERY at once; otherwise
     * Picasso first tries its offline cache, then retries over the network, and shows the default
     * picture only if both fail. Spaces are encoded as %20, and RGB_565 decoding uses 2 bytes per
     * pixel instead of 4. onSuccessPicasso, if non-null, runs after whichever attempt succeeds,
     * and url must be non-null.
     */
    public void setImagePicasso(final ImageView imageView, final String url, final OnSuccessPicasso onSuccessPicasso) {
        final int imgDefault = G.DEFAULT_PIC_GALLERY;
        if (url.isEmpty()) {
            imageView.setImageDrawable(G.resources.getDrawable(imgDefault));
        } else {
            Picasso.with(G.context)
                    .load(url.replace(" ", "%20"))
                    .config(Bitmap.Config.RGB_565)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (onSuccessPicasso != null) {
                                onSuccessPicasso.onSuccess();
                            }
                        }

                        @Override
                        public void onError() {
                            // The second attempt drops the offline-only policy so the image can
                            // come from the network.
                            Picasso.with(G.context)
                                    .load(url.replace(" ", "%20"))
                                    .config(Bitmap.Config.RGB_565)
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (onSuccessPicasso != null) {
                                                onSuccessPicasso.onSuccess();
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            imageView.setImageDrawable(G.resources.getDrawable(imgDefault));
                                        }
                                    });
                        }
                    });
        }
    }
}
