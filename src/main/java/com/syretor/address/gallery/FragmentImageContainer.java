/*
 * Renders one ImageItem as a pager page and runs its downloads. onCreateView checks whether the
 * item's file already sits in the local image or video folder, records that on the item, and picks
 * between a local bitmap, a thumbnail-then-full Picasso load, and a progress ring. Two download
 * paths, the play button for videos and the OnDownloadClickListener it registers on the item for
 * images, queue the file with DownloadManager, mirror percentages into the ring and item fields,
 * copy the result from the temp folder into the matching download folder and then fire the item's
 * completion listener. setImageItem must be called before the view is created, because every
 * branch reads imageItem.
 */
package com.syretor.address.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.syretor.address.download.DownloadManager;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class FragmentImageContainer extends Fragment
{
    /**
     * Assigned in onCreateView and read later by download and Picasso callbacks, which therefore
     * act on this page's current view.
     */
    ImageView imageView , imgPlay;
    DonutProgress progress ;
    /**
     * Shared with the gallery fragment: this class writes isDownloaded, isDownloading and
     * downloadProgress and sets the download-click listener, while the gallery sets the completion
     * listener this class fires.
     */
    ImageItem imageItem ;



    public void setImageItem( ImageItem imageItem )
    {
        this.imageItem = imageItem ;
    }



    /**
     * The ring is styled as a thin white arc with a transparent track and hidden percentage text,
     * both strokes 2dp wide.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View v              = inflater.inflate(R.layout.layout_image_full_screen , container , false);

        imageView           = (ImageView) v.findViewById(R.id.imageView) ;
        progress            = (DonutProgress) v.findViewById(R.id.progress);
        imgPlay             = (ImageView) v.findViewById(R.id.imgPlay);

        progress.setFinishedStrokeColor( G.resources.getColor(R.color.colorWhite));
        progress.setUnfinishedStrokeColor( G.resources.getColor(R.color.colorTransparent));
        progress.setTextColor( G.resources.getColor(R.color.colorTransparent));
        progress.setFinishedStrokeWidth(Common.dpToPx(2));
        progress.setUnfinishedStrokeWidth(Common.dpToPx(2));

        // Videos always show the play button; only the icon size and the ring depend on download
        // state.
        if ( imageItem.getVideo() )
        {
            String url = imageItem.getVideoUrl();
            String fileName = url.substring( url.lastIndexOf("/") + 1 , url.length());
            // isDownloaded is recomputed from disk on each view creation, so a file removed from
            // the folder makes the item count as not downloaded again.
            if (new File(G.DIR_DOWNLOAD_VIDEO + fileName).exists())
                imageItem.isDownloaded = true ;
            else
                imageItem.isDownloaded = false ;

            imgPlay.setVisibility(View.VISIBLE);
            // Downloaded videos get the large play icon and no ring; a download in progress
            // restores its last percentage; otherwise the ring is shown full at 100.
            if ( imageItem.isDownloaded )
            {
                progress.setVisibility(View.GONE);
                imgPlay.setImageDrawable( G.resources.getDrawable(R.drawable.ic_play_arrow_black_36dp) );
            }
            else if ( imageItem.isDownloading )
            {
                progress.setVisibility(View.VISIBLE);
                progress.setProgress( imageItem.downloadProgress );
                imgPlay.setImageDrawable( G.resources.getDrawable(R.drawable.ic_play_arrow_black_18dp) );
            }
            else
            {
                progress.setVisibility(View.VISIBLE);
                progress.setProgress( 100 );
                imgPlay.setImageDrawable( G.resources.getDrawable(R.drawable.ic_play_arrow_black_18dp) );
            }
            // For videos the preview comes from getUrl, while getVideoUrl is the file to download.
            setImagePicasso( imageView , null ,  imageItem.getUrl(), null);
        }
        else
        {
            progress.setVisibility(View.GONE);
            imgPlay.setVisibility(View.GONE);
            String url = imageItem.getVideoUrl();
            String fileName = url.substring( url.lastIndexOf("/") + 1 , url.length());
            // Images use the same last-slash file name, looked up in the image folder.
            if (new File(G.DIR_DOWNLOAD_IMAGE + fileName).exists())
                imageItem.isDownloaded = true ;
            else
                imageItem.isDownloaded = false ;

            if ( imageItem.isDownloaded )
            {
                progress.setVisibility(View.GONE);
                // A downloaded image is decoded straight from the local file, without Picasso.
                imageView.setImageBitmap(BitmapFactory.decodeFile(G.DIR_DOWNLOAD_IMAGE + fileName));
            }
            else if ( imageItem.isDownloading )
            {
                progress.setVisibility(View.VISIBLE);
                progress.setProgress( imageItem.downloadProgress );
            }
            else
            {
                // A full ring pulsing with the fade animation marks loading until the second
                // Picasso load succeeds or both attempts for a load fail.
                progress.setProgress( 100 );
                progress.setVisibility(View.VISIBLE);
                progress.startAnimation( AnimationUtils.loadAnimation( G.context, R.anim.fade_in_fade_out ));

                // Show the thumbnail first, then load the full image over it
                setImagePicasso( imageView , null , imageItem.getUrl(), new OnSuccessPicasso()
                {
                    @Override
                    public void onSuccess()
                    {
                        // The full-size image from getVideoUrl loads with the current thumbnail
                        // drawable as placeholder, so the preview stays visible until it replaces
                        // it; only then is the ring hidden.
                        setImagePicasso( imageView , imageView.getDrawable() , imageItem.getVideoUrl(), new OnSuccessPicasso()
                        {
                            @Override
                            public void onSuccess()
                            {
                                progress.setVisibility(View.GONE);
                                progress.clearAnimation();
                            }
                        });
                    }
                });

            }
        }

        // Taps on the image are consumed with no action.
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });

        // Plays a downloaded video or starts its download; the click uses the isDownloaded value
        // stored on the item, which a finished download updates.
        imgPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String url = imageItem.getVideoUrl();
                String fileName = url.substring( url.lastIndexOf("/") + 1 , url.length());

                if (imageItem.isDownloaded)
                    Common.showVideoIntent(G.DIR_DOWNLOAD_VIDEO + fileName);
                else
                {
                    // Each tap while not downloaded queues the URL again, since this path does not
                    // check isDownloading.
                    DownloadManager.addToDownloadList(url, new DownloadManager.PreDownloadListener()
                            {
                                @Override
                                public void preDownload()
                                {
                                    progress.startAnimation( AnimationUtils.loadAnimation( G.context, R.anim.fade_in_fade_out ));
                                }
                            },
                            new DownloadManager.OnDownloadCompleteListener()
                            {
                                @Override
                                public void onDownloadComplete(String url, String localPath)
                                {
                                    progress.setVisibility(View.GONE);
                                    imgPlay.setImageDrawable( G.resources.getDrawable(R.drawable.ic_play_arrow_black_36dp) );
                                    imageItem.isDownloaded = true ;
                                    imageItem.isDownloading = false ;

                                    // String.replace swaps every occurrence of the temp folder
                                    // path for the video folder path, so the copy keeps its file
                                    // name and the existence check in onCreateView finds it next
                                    // time.
                                    DownloadManager.copyFile(localPath, localPath.replace(G.DIR_TEMP, G.DIR_DOWNLOAD_VIDEO));

                                    // Notifies the gallery fragment, which hides its download
                                    // button if this page is showing and refreshes the pager.
                                    imageItem.getOnDownloadCompleteListener().onDownloadComplete();
                                }
                            },
                            new DownloadManager.OnDownloadProgress()
                            {
                                @Override
                                public void onDownLoad(int perc)
                                {
                                    // The first progress report stops the pulse and switches the
                                    // ring to the real percentage, also saved on the item so a
                                    // recreated view can restore it.
                                    progress.clearAnimation();
                                    imageItem.isDownloading = true ;
                                    imageItem.downloadProgress = perc ;
                                    progress.setProgress( perc );
                                }
                            });
                }
            }
        });

        // Registered on the item so the gallery's download button can start this page's image
        // download; it exists only after this page's view has been created.
        imageItem.setOnDownloadClickListener(new ImageItem.OnDownloadClickListener()
        {
            @Override
            public void onDownloadClick()
            {
                // A visible ring means a download or load is in progress, so the click is ignored;
                // videos always keep the ring visible until downloaded, so this does nothing for
                // an undownloaded video.
                if ( progress.getVisibility() != View.VISIBLE )
                {
                    String url = imageItem.getVideoUrl();
                    String fileName = url.substring( url.lastIndexOf("/") + 1 , url.length());
                    DownloadManager.addToDownloadList(url, new DownloadManager.PreDownloadListener()
                            {
                                @Override
                                public void preDownload()
                                {
                                    progress.setVisibility(View.VISIBLE);
                                    progress.startAnimation( AnimationUtils.loadAnimation( G.context, R.anim.fade_in_fade_out ));
                                }
                            },
                            new DownloadManager.OnDownloadCompleteListener()
                            {
                                @Override
                                public void onDownloadComplete(String url, String localPath)
                                {
                                    progress.setVisibility(View.GONE);
                                    imageItem.isDownloaded = true ;
                                    imageItem.isDownloading = false ;

                                    // Same temp-to-folder copy as for videos, but into the image
                                    // folder checked by onCreateView and the gallery.
                                    DownloadManager.copyFile(localPath, localPath.replace(G.DIR_TEMP, G.DIR_DOWNLOAD_IMAGE));

                                    imageItem.getOnDownloadCompleteListener().onDownloadComplete();
                                }
                            },
                            new DownloadManager.OnDownloadProgress()
                            {
                                @Override
                                public void onDownLoad(int perc)
                                {
                                    progress.clearAnimation();
                                    imageItem.isDownloading = true ;
                                    imageItem.downloadProgress = perc ;
                                    progress.setProgress( perc );
                                }
                            });
                }
            }
        });

        return  v ;
    }



    /**
     * Callback for a successful Picasso load of either attempt.
     */
    private interface OnSuccessPicasso
    {
        void onSuccess();
    }



    /**
     * An empty URL gets the default gallery drawable and never calls onSuccessPicasso; otherwise
     * spaces become %20, e.g. my pic.jpg becomes my%20pic.jpg, and RGB_565 stores two bytes per
     * pixel instead of four.
     */
    public void setImagePicasso(ImageView imageView, Drawable placeHolder, final String url, final OnSuccessPicasso onSuccessPicasso)
    {
        final int imgDefault = G.DEFAULT_PIC_GALLERY;
        if (url.isEmpty())
        {
            imageView.setImageDrawable( G.resources.getDrawable(imgDefault) );
        }
        else
        {

            // Try the offline cache first, fall back to the network on failure
            Picasso.with(G.context).load(url.replace(" ", "%20")).placeholder(placeHolder).
                    config(Bitmap.Config.RGB_565).networkPolicy(NetworkPolicy.OFFLINE).into(
                    imageView, new com.squareup.picasso.Callback() {
                        // The first attempt uses NetworkPolicy.OFFLINE, so it succeeds only from
                        // Picasso's caches; onError then retries with the default network policy.
                        @Override
                        public void onSuccess() {
                            if (onSuccessPicasso != null)
                                onSuccessPicasso.onSuccess();
                        }

                        @Override
                        public void onError() {
                            Picasso.with(G.context).load(url.replace(" ", "%20")).placeholder(placeHolder).
                                    config(Bitmap.Config.RGB_565).into(imageView, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            if (onSuccessPicasso != null)
                                                onSuccessPicasso.onSuccess();
                                        }

                                        @Override
                                        public void onError() {
                                            // After both attempts fail, the ring is cleared only
                                            // for images; a video's ring tracks its file download
                                            // and stays as it is, and the default drawable is
                                            // shown either way.
                                            if (!imageItem.getVideo()) {
                                                progress.setVisibility(View.GONE);
                                                progress.clearAnimation();
                                            }
                                            imageView.setImageDrawable(G.resources.getDrawable(imgDefault));
                                        }
                                    });
                        }
                    });
        }
    }


    /**
     * Used by the gallery fragment to read back the item each page was built for.
     */
    public ImageItem getImageItem()
    {
        return imageItem;
    }
}
