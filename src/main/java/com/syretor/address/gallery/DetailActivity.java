/*
 * Shows a full-screen, swipeable viewer for a list of picture and video items passed in the
 * launching Intent, and grows the tapped thumbnail into place when the viewer opens. onCreate
 * copies the thumbnail's screen bounds, the orientation, the item list and the start index into
 * static fields, then builds a ViewPager whose adapter creates one PlaceholderFragment per item.
 * Each fragment view loads its picture with Picasso, trying the offline cache first and then the
 * network. For the start page only, it measures the loaded view against the thumbnail and calls
 * runEnterAnimation once, guarded by the shared firstTime flag. Many views and flags are static
 * and shared by the activity and every fragment, so each newly created fragment view overwrites
 * play, video, root, mShadowLayout, mTextView and isVid. The download icon and the options menu
 * both pass the current item's URL to DownloadManager, and back press puffs the pager out before
 * finishing.
 */
package com.syretor.address.gallery;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.syretor.address.R;
import com.syretor.address.app.Common;
import com.syretor.address.app.G;
import com.syretor.address.utility.main.DownloadManager;
import com.easyandroidanimations.library.Animation;
import com.easyandroidanimations.library.AnimationListener;
import com.easyandroidanimations.library.PuffOutAnimation;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Activity hosting the pager; its static fields are the shared state read by the nested fragment
 * class and by the static runEnterAnimation.
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * Prefix of the Intent extra keys for the thumbnail geometry; the top bound, for example, is
     * read from this prefix plus ".top", so the sender must use the same keys.
     */
    private static final String PACKAGE_NAME = "co.com.atd.gallery";
    /**
     * Items shown by the pager; onCreate replaces this with the "data" parcelable list extra, and
     * it is static so fragments and listeners can index it by page position.
     */
    public static ArrayList<ImageItem> data = new ArrayList<>();
    /**
     * The four thumbnail values are screen pixels sent by the launcher; onPreDraw subtracts the
     * full view's screen location from them and divides them by its size.
     */
    public static int thumbnailTop;
    public static int thumbnailLeft;
    public static int thumbnailWidth;
    public static int thumbnailHeight;
    /**
     * Base animation length in milliseconds before sAnimatorScale is applied; the exit animation
     * runs for twice the scaled value.
     */
    private static final int ANIM_DURATION = 1000;
    /**
     * Multiplier on ANIM_DURATION; at 1 the enter animation lasts 1000 ms and the exit shrink
     * lasts 2000 ms.
     */
    static float sAnimatorScale = 1;
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    private static final TimeInterpolator sAccelerator = new AccelerateInterpolator();
    /**
     * Shadow layout of the fragment view that most recently loaded or was created;
     * runEnterAnimation animates its shadowDepth.
     */
    private static ShadowLayout mShadowLayout;
    private static FrameLayout mTopLevelLayout;
    /**
     * Photo view captured after a successful image load when no saved state exists; it is not read
     * again in the activity.
     */
    private static ImageView mImageView;
    private static TextView mTextView;
    /**
     * Start index from the Intent; fragments compare their own position against it to decide which
     * page runs the enter animation and sets the theme.
     */
    static int pos;
    static String title;
    /**
     * Offsets and scales that map the full-size image back onto the thumbnail; onPreDraw computes
     * them and both the enter and exit animations read them.
     */
    static int mLeftDelta;
    static int mTopDelta;
    /**
     * Ratio of thumbnail size to full view size; a 270 px wide thumbnail over a 1080 px wide view
     * gives 0.25.
     */
    static float mWidthScale;
    static float mHeightScale;
    static Context context;
    /**
     * Stays true until the enter animation has been started once; fragment page listeners also
     * read it to decide whether to update the title.
     */
    static Boolean firstTime;
    /**
     * isVideo flag of the most recently created fragment view; it is null until the first fragment
     * view exists, and the page listeners read it to set stopNow.
     */
    static Boolean isVid;
    /**
     * VideoView of the most recently created fragment view, not necessarily the visible page.
     */
    static VideoView video;
    /**
     * Download icon; it stays hidden until the enter animation's end action shows it.
     */
    static ImageView download;
    private static ImageView play;
    /**
     * Black background behind the start page; its alpha goes from 0 to 255 on enter and back to 0
     * on exit. onPreDraw creates it before runEnterAnimation reads it.
     */
    static ColorDrawable mBackground;
    private BitmapDrawable mBitmapDrawable;
    private ColorMatrix colorizerMatrix = new ColorMatrix();
    static Toolbar toolbar;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    static Activity activity;
    LinearLayout layoutRoot;
    /**
     * Set to the start index here and then to each fragment's position as its view is created.
     */
    static int imageId;
    static TextView txtTitle;
    static Boolean isViewShown;
    static View root;
    private static HackyViewPager mViewPager;
    static  Boolean stopNow;
    /**
     * Orientation at launch; runExitAnimation compares it with the current orientation to choose
     * between shrinking to the thumbnail and fading out in place.
     */
    private int mOriginalOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        setTitle("");
        // Called early so the decor view is right-to-left before the pager and its pages are laid
        // out.
        forceRTLIfSupported();
        context = this;

        // Reset so that the first load of the start page runs the enter animation.
        firstTime = true;
        // The Intent must carry extras, because getExtras returns null when there are none and the
        // reads below would then throw.
        Bundle bundle = getIntent().getExtras();
        thumbnailTop = bundle.getInt(PACKAGE_NAME + ".top");
        thumbnailLeft = bundle.getInt(PACKAGE_NAME + ".left");
        thumbnailWidth = bundle.getInt(PACKAGE_NAME + ".width");
        thumbnailHeight = bundle.getInt(PACKAGE_NAME + ".height");
        mOriginalOrientation = bundle.getInt(PACKAGE_NAME + ".orientation");
        data = getIntent().getParcelableArrayListExtra("data");
        // Falls back to the first item when no start index is given.
        pos = getIntent().getIntExtra("pos", 0);
        imageId = pos;
        activity = this;

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), data);
        mViewPager = (HackyViewPager) findViewById(R.id.container);
        // Passing true makes the pager draw pages in reverse order, so the transformer sees the
        // incoming page drawn beneath the outgoing one.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Runs after setAdapter so the pager opens on the tapped item instead of item 0.
        mViewPager.setCurrentItem(pos);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            // On every scroll step, stopNow is set from the last created fragment's isVid: true
            // for a picture page once a VideoView has been seen, false for a video page.
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
                activity.setTheme(R.style.NotTransparent);
                if(isVid != null && !isVid && video !=null){
                    stopNow = true;
                }else if(isVid){
                    stopNow = false;
                }
            }


            // Any change of scroll state forces a black pager background.
            public void onPageScrollStateChanged(int pos) {
                activity.setTheme(R.style.NotTransparent);
                mViewPager.setBackgroundColor(Color.BLACK);
            }

            public void onPageSelected(int pos) {
                // Records the name of the newly selected item.
                title = data.get(pos).getName();
            }

        });

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        layoutRoot = (LinearLayout) findViewById(R.id.layoutRoot);
        download = (ImageView) findViewById(R.id.download);
        // Kept hidden until the enter animation finishes, so a download cannot start while the
        // image is still growing.
        download.setVisibility(View.INVISIBLE);
        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Common.showSnack(layoutRoot, "در حال دانلود فایل ...");
                String url;
                String name;
                // Both branches give the same URL and file name. The name is the text after the
                // last slash, so ".../media/clip.mp4" gives "clip.mp4"; with no slash, lastIndexOf
                // returns -1 and the whole string is used.
                if (!data.get(mViewPager.getCurrentItem()).getVideo()) {
                    url = data.get(mViewPager.getCurrentItem()).getVideoUrl();
                    String path = data.get(mViewPager.getCurrentItem()).getVideoUrl();
                    name = path.substring(path.lastIndexOf("/") + 1, path.length());
                } else {
                    url = data.get(mViewPager.getCurrentItem()).getVideoUrl();
                    String path = data.get(mViewPager.getCurrentItem()).getVideoUrl();
                    name = path.substring(path.lastIndexOf("/") + 1, path.length());
                }
                DownloadManager down = new DownloadManager();
                // Hands the file name, the URL and the pager to DownloadManager for the item
                // currently on screen.
                down.startDownload(name, url, mViewPager);
            }
        });
    }


    @Override
    public void onBackPressed() {
        ((AppCompatActivity) activity).getSupportActionBar().setTitle("");
        ((AppCompatActivity) activity).getSupportActionBar().hide();
        // The action bar title and toolbar are hidden first so only the pager is visible during
        // the puff-out.
        toolbar.setVisibility(View.INVISIBLE);

        // super.onBackPressed is not called; the activity finishes only when the 1000 ms animation
        // ends, so it stays open until then.
        new PuffOutAnimation(mViewPager).setInterpolator(new DecelerateInterpolator())
                .setDuration(1000)
                .setListener(new AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        finish();
                    }
                })
                .animate();
    }

    /**
     * Adds no items; returning true keeps the menu enabled.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is read but not compared, so any selected item starts a download of the
        // current page.
        item.getItemId();
        String url;
        String name;
        // The name gets an extension from the item type: an item named "Beach" becomes "Beach.jpg"
        // as a picture or "Beach.mp4" as a video. The URL comes from getVideoUrl in both cases.
        if (!data.get(mViewPager.getCurrentItem()).getVideo()) {
            url = data.get(mViewPager.getCurrentItem()).getVideoUrl();
            name = data.get(mViewPager.getCurrentItem()).getName() + ".jpg";
        } else {
            url = data.get(mViewPager.getCurrentItem()).getVideoUrl();
            name = data.get(mViewPager.getCurrentItem()).getName() + ".mp4";
        }
        DownloadManager down = new DownloadManager();
        down.startDownload(name, url, mViewPager);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run after mLeftDelta, mTopDelta, mWidthScale, mHeightScale and mBackground are set,
     * which onPreDraw does just before calling it. The name argument is not used.
     */
    public static void runEnterAnimation(ImageView mImageView,Boolean isVideo, View rootView, String name, int position) {
        // With the default scale of 1 this is 1000 ms, shared by the image, background, colour and
        // shadow animations so they finish together.
        final long duration = (long) (ANIM_DURATION * sAnimatorScale);

        // Set starting values for properties we're going to animate. These
        // values scale and position the full size version down to the thumbnail
        // size/location, from which we'll animate it back up
        mImageView.setPivotX(0);
        // A pivot at the top-left corner makes scaling and translation refer to the same corner.
        // With a thumbnail at x 40 and the view at x 0, the image starts 40 px right at thumbnail
        // scale.
        mImageView.setPivotY(0);
        mImageView.setScaleX(mWidthScale);
        mImageView.setScaleY(mHeightScale);
        mImageView.setTranslationX(mLeftDelta);
        mImageView.setTranslationY(mTopDelta);

        // interpolator where the rate of change starts out quickly and then decelerates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mImageView.animate()
                    .setDuration(duration)
                    .scaleX(1)
                    .scaleY(1)
                    .translationX(0)
                    .translationY(0)
                    .setInterpolator(sDecelerator)
                    .withEndAction(new Runnable() {
                        public void run() {
                            // The title is set only when the animated page is the start page.
                            if(pos == position) {
                                toolbar.setTitle(data.get(position).getName());
                                txtTitle.setText(data.get(position).getName());
                                ((AppCompatActivity) activity).getSupportActionBar().setTitle(data.get(position).getName());
                            }
                            // Revealed only after the image is in place, which keeps downloads
                            // from starting mid-animation.
                            download.setVisibility(View.VISIBLE);
                            // The play icon was hidden in onPreDraw so it would not float over the
                            // growing image; it is shown here for video items.
                            if(isVideo) {
                                play = (ImageView) rootView.findViewById(R.id.play);
                                play.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }

        // Fade in the black background
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
        bgAnim.setDuration(duration);
        bgAnim.start();

        // Animate a color filter to take the image from grayscale to full color.
        // This happens in parallel with the image scaling and moving into place.
        ObjectAnimator colorizer = ObjectAnimator.ofFloat(context,
                "saturation", 0, 1);
        colorizer.setDuration(duration);
        colorizer.start();

        // Animate a drop-shadow of the image
        ObjectAnimator shadowAnim = ObjectAnimator.ofFloat(mShadowLayout,
                "shadowDepth", 0, 1);
        shadowAnim.setDuration(duration);
        shadowAnim.start();
    }

    /**
     * Plays the enter animation in reverse, reusing the deltas and scales measured at enter time,
     * then runs endAction once the text view's follow-up animation ends.
     */
    public void runExitAnimation(final Runnable endAction, ImageView mImageView) {
        // The shrink runs for twice this value, which is 2000 ms at the default scale.
        final long duration = (long) (ANIM_DURATION * sAnimatorScale);
        // A transparent pager lets whatever lies behind it show as the image shrinks.
        mViewPager.setBackgroundColor(Color.TRANSPARENT);

        // If the orientation changed since the thumbnail was measured, shrink around
        // the center and fade out instead of moving back to the thumbnail position.
        boolean fadeOut = false;
        // The stored thumbnail bounds were measured in the launch orientation, so after a rotation
        // the deltas are zeroed and the pivot is centred. The image then shrinks in place and
        // fades out instead of moving to a position that no longer matches.
        if (getResources().getConfiguration().orientation != mOriginalOrientation) {
            mImageView.setPivotX(mImageView.getWidth() / 2);
            mImageView.setPivotY(mImageView.getHeight() / 2);
            mLeftDelta = 0;
            mTopDelta = 0;
            fadeOut = true;
            Log.e("test", "orientation");
        }

        // Shrink the image back to the thumbnail, then fade out the background
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Log.e("ss", mWidthScale + " " + mHeightScale + " " + mLeftDelta + " " + mTopDelta);

            // Final copies so the anonymous Runnable can read the value and the view chosen above.
            final boolean fadeOutCopy = fadeOut;
            final ImageView imageViewCopy=mImageView;
            mImageView.animate()
                    .scaleX(mWidthScale)
                    .scaleY(mHeightScale)
                    .translationX(mLeftDelta)
                    .translationY(mTopDelta)
                    .setDuration(duration * 2)
                    .setInterpolator(sAccelerator)
                    .withEndAction(new Runnable() {
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // endAction is attached to this text animation, so the caller's
                                // action runs only when it completes, and only on API 16 and
                                // above.
                                mTextView.animate()
                                        .setDuration(duration / 2)
                                        .scaleX(mWidthScale)
                                        .scaleY(mHeightScale)
                                        .translationX(mLeftDelta)
                                        .translationY(mTopDelta)
                                        .withEndAction(endAction);
                            }
                            if (fadeOutCopy) {
                                // Fading out is used only in the rotated case, where the image
                                // does not land on the thumbnail.
                                imageViewCopy.animate().alpha(0);
                            }

                            // Animating alpha to 0 from its current value fades out the black
                            // background drawn behind the start page.
                            ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha",
                                    0);
                            bgAnim.setDuration(duration * 2);
                            bgAnim.start();
                            Log.e("ff","r3");
                            // Looks up the pager again in the activity layout and removes its page
                            // views, so no page remains drawn once the exit finishes.
                            mViewPager = (HackyViewPager) findViewById(R.id.container);
                            mViewPager.removeAllViews();
                            mViewPager.refreshDrawableState();


                            // Reverses the enter colouring, animating "saturation" from 1 to 0 on
                            // this activity.
                            ObjectAnimator colorizer = ObjectAnimator.ofFloat(DetailActivity.this,
                                    "saturation", 1, 0);
                            colorizer.setDuration(duration * 2);
                            colorizer.start();
                        }
                    });
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported() {
        // Layout direction exists only from API 17, so older devices keep their default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Creates one PlaceholderFragment per item. FragmentPagerAdapter keeps created fragments in
     * the FragmentManager and calls getItem only when no fragment exists yet for a position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Shadows the activity's static data; the constructor replaces it with the list passed
         * from onCreate.
         */
        public ArrayList<ImageItem> data = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm, ArrayList<ImageItem> data) {
            super(fm);
            this.data = data;
        }

        @Override
        public Fragment getItem(int position) {
            Log.e("datas", String.valueOf(data.get(position).getUrl()));
            Log.e("is", String.valueOf(data.get(position).getVideo()));
            // Passes the item's fields as fragment arguments so the fragment holds no reference to
            // the list itself.
            return PlaceholderFragment.newInstance(position, data.get(position).getName(), data.get(position).getUrl(),data.get(position).getVideo(), data.get(position).getVideoUrl());

        }

        @Override
        public int getCount() {
            // The page count follows the list size, so an empty list shows no pages.
            return data.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return data.get(position).getName();
        }
    }

    /**
     * One page of the viewer. It shows a zoomable picture, and for video items also a play button
     * that streams the video into a VideoView on the same page.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * Keys for the argument bundle; newInstance writes them and setArguments reads them, so
         * both must use the same constants.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final String ARG_IMG_URL = "image_url";
        private static final String ARG_IMG_TITLE = "image_title";
        private static final String ARG_IS_VD = "is_video";
        private static final String ARG_VIDEO_URL = "video_url";


        int position;
        String url;
        String videoUrl;
        Boolean isVideo;
        String name;
        /**
         * Listener this fragment adds to the shared pager; it is kept so onDestroyView can remove
         * the same instance.
         */
        ViewPager.OnPageChangeListener pageChangeListener;

        /**
         * The framework needs a public no-argument constructor to recreate fragments; state comes
         * only through the arguments.
         */
        public PlaceholderFragment() {

        }

        /**
         * Unpacks the arguments into fields as soon as they are set, so newInstance returns a
         * fully initialised fragment. args must not be null.
         */
        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
            position = args.getInt(ARG_SECTION_NUMBER);
            name = args.getString(ARG_IMG_TITLE);
            url = args.getString(ARG_IMG_URL);
            // getBoolean returns false when the key is missing, so isVideo is never null here.
            isVideo = args.getBoolean(ARG_IS_VD);
            videoUrl = args.getString(ARG_VIDEO_URL);

        }

        public static PlaceholderFragment newInstance(int sectionNumber, String name, String url,Boolean video,String videoUrl) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            args.putString(ARG_IMG_TITLE, name);
            args.putString(ARG_IMG_URL, url);
            args.putBoolean(ARG_IS_VD,video);
            args.putString(ARG_VIDEO_URL,videoUrl);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onDestroyView() {
            // Removes the listener this view added, so destroyed pages stop reacting to the pager;
            // mViewPager is the activity's static pager.
            mViewPager.removeOnPageChangeListener(pageChangeListener);
            super.onDestroyView();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
            // These statics are overwritten by every created view. The pager also creates
            // neighbouring pages, so they end up pointing at the last one built, not necessarily
            // the visible page.
            root = rootView;
            // Single-element arrays let the anonymous listeners replace the PhotoView and its
            // attacher later while the references stay final.
            final PhotoView[] imageView = {(PhotoView) rootView.findViewById(R.id.detail_image)};
            final PhotoViewAttacher[] attacher = {new PhotoViewAttacher(imageView[0])};
            play = (ImageView) rootView.findViewById(R.id.play);
            final VideoView videoView = (VideoView) rootView.findViewById(R.id.video_frag);
            video = videoView;

            // Each created fragment view adds a listener to the shared pager and removes it when
            // the view is destroyed.
            mViewPager.addOnPageChangeListener(pageChangeListener = new ViewPager.OnPageChangeListener() {


                public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {

                }


                // On every scroll state change the picture is looked up again, given a new
                // attacher and shown. If this page's video is playing while another page is
                // current, playback stops; for example, with page 3 playing and a swipe to page 4,
                // the current item 4 differs from 3, so the video is stopped and hidden.
                public void onPageScrollStateChanged(int pos) {
                    imageView[0] = (PhotoView) rootView.findViewById(R.id.detail_image);
                    attacher[0] = new PhotoViewAttacher(imageView[0]);
                    imageView[0].setVisibility(View.VISIBLE);
                    if(videoView.isPlaying() && mViewPager.getCurrentItem() != position){
                        videoView.stopPlayback();
                        videoView.setVisibility(View.INVISIBLE);
                    }
                    // Same stopNow rule as the activity's listener, but a video flag also shows
                    // the last created play icon.
                    if(isVid != null && !isVid && video !=null){
                        stopNow = true;
                    }else if(isVid){
                        stopNow = false;
                        play.setVisibility(View.VISIBLE);
                        Log.e("p", String.valueOf(play.getVisibility()));
                    }

                }

                public void onPageSelected(int pos) {
                    // Updates the title unless the start page is selected before the enter
                    // animation has run. With start 2 and firstTime true, selecting 2 does nothing
                    // because the enter animation's end action sets it; selecting 3 updates the
                    // title.
                    if (DetailActivity.pos != pos || (pos == DetailActivity.pos && !firstTime) ) {
                        txtTitle.setText(data.get(pos).getName());
                        ((AppCompatActivity) activity).getSupportActionBar().setTitle(data.get(pos).getName());
                        ((AppCompatActivity) activity).getSupportActionBar().invalidateOptionsMenu();
                    }
                    // Uses this fragment's own flag, and every live fragment's listener runs on
                    // each selection, so every video page with a view gets its play icon shown.
                    if(isVideo){
                        play = (ImageView) rootView.findViewById(R.id.play);
                        play.setVisibility(View.VISIBLE);
                    }
                }

            });

            // This local shadows the static field of the same name; onPreDraw sets the background
            // on this page's layout.
            final FrameLayout mTopLevelLayout = (FrameLayout) rootView.findViewById(R.id.topLevelLayout);
            imageId = position;
            mShadowLayout = (ShadowLayout) rootView.findViewById(R.id.shadowLayout);
            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
            // One-element array so the click listener can create the dialog and the prepared
            // callback can dismiss it.
            final ProgressDialog[] progressDialog = new ProgressDialog[1];

            // Publishes this page's type to the shared flag that the page listeners read.
            isVid = isVideo;

            // A video page first shows its picture as a still with zoom off; playback is set up
            // only when play is tapped.
            if(isVideo){

                        Log.e("Video","true");
                        imageView[0].setVisibility(View.VISIBLE);
                        imageView[0].setZoomable(false);
                        attacher[0].update();
                        play = (ImageView) rootView.findViewById(R.id.play);
                        play.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    mViewPager.setBackgroundColor(Color.BLACK);
                                    mBackground.setColor(Color.BLACK);
                                    progressBar.setVisibility(View.GONE);
                                    mViewPager.setBackgroundColor(Color.BLACK);
                                    // A cancelable dialog covers the buffering time until the
                                    // player reports it is prepared.
                                    progressDialog[0] = ProgressDialog.show(context, "", "در حال بافر کردن ویدئو...", true);
                                    progressDialog[0].setCancelable(true);
                                    progressDialog[0].setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Cancelling the buffering dialog closes the whole
                                            // viewer, not only the video.
                                            getActivity().finish();
                                        }
                                    });

                                    Log.e("Video","click");
                                    // The tapped play icon hides itself so it does not overlap the
                                    // video.
                                    v.setVisibility(View.INVISIBLE);
                                    Log.e("uri1", videoUrl);

                                        Log.e("uri2", videoUrl);
                                        final MediaController mediaController = new MediaController(context);
                                        Log.e("uri3", videoUrl);
                                        // The controller's playback controls are anchored to this
                                        // page's VideoView.
                                        mediaController.setAnchorView(videoView);

                                        Log.e("uri", videoUrl);
                                        Uri video = Uri.parse(videoUrl);
                                        videoView.setVisibility(View.VISIBLE);
                                        videoView.setMediaController(mediaController);
                                        // Setting the URI starts preparing the stream
                                        // asynchronously, and the listener registered below
                                        // receives the result.
                                        videoView.setVideoURI(video);
                                        videoView.requestFocus();
                                        progressDialog[0].show();

                                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                                            @Override
                                            public void onPrepared(MediaPlayer mp) {
                                                Log.e("video", String.valueOf(videoView.getVisibility()==View.VISIBLE));
                                                imageView[0].setZoomable(false);
                                                attacher[0].update();
                                                imageView[0].setVisibility(View.INVISIBLE);
                                                progressDialog[0].dismiss();
                                                progressBar.setVisibility(View.GONE);
                                                videoView.start();
                                            }
                                        });



                                } catch (Exception e) {
                                    // Any exception while setting up playback hides the spinner
                                    // and is printed to standard output; the page stays open.
                                    progressBar.setVisibility(View.GONE);
                                    System.out.println("Video Play Error :" + e.toString());
                                }
                            }
                        });
            }else{
                // Picture pages show their image at once; loading fills it in below.
                imageView[0].setVisibility(View.VISIBLE);
            }

            // Shared text view that runExitAnimation animates; it points at the last created page.
            mTextView = (TextView) rootView.findViewById(R.id.text);

            // Only the start page sets the opaque theme on the host activity.
            if(pos == position){
                getActivity().setTheme(R.style.NotTransparent);
            }


            // The second check below overrides this one, so the shadow's final visibility depends
            // only on whether the progress bar is visible.
            if (!progressBar.isShown()){
                mShadowLayout.setVisibility(View.VISIBLE);
            }else{
                mShadowLayout.setVisibility(View.GONE);
            }
            if(progressBar.getVisibility()==View.VISIBLE){
                mShadowLayout.setVisibility(View.INVISIBLE);
                imageView[0].setVisibility(View.VISIBLE);
            }else{
                mShadowLayout.setVisibility(View.VISIBLE);
            }
            // Video items load the url argument as their still image, while picture items load the
            // videoUrl argument. An empty string shows the default gallery drawable instead.
            final String url = (isVideo) ? this.url : videoUrl;
            if (url.isEmpty()) {
                imageView[0].setImageDrawable(G.resources.getDrawable(G.DEFAULT_PIC_GALLERY));
            } else {
                final String originalUrl = url;
                // Try the offline cache first, then fall back to the network
                Picasso.with(context).load(url.replace(" ", "%20")).config(Bitmap.Config.RGB_565).networkPolicy(NetworkPolicy.OFFLINE)
                        .into(imageView[0], new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // Re-points the shared shadow layout at this page, shows the
                                // loaded image and hides the spinner. attacher.update makes
                                // PhotoView recompute its matrix for the new drawable.
                                mShadowLayout = (ShadowLayout) rootView.findViewById(R.id.shadowLayout);
                                mShadowLayout.clearAnimation();
                                mShadowLayout.setVisibility(View.VISIBLE);
                                imageView[0].clearAnimation();
                                imageView[0].setVisibility(View.VISIBLE);

                                rootView.invalidate();
                                progressBar.setVisibility(View.GONE);
                                attacher[0].update();
                                // Only run the animation if we're coming from the parent activity, not if
                                // we're recreated automatically by the window manager (e.g., device rotation)
                                if (savedInstanceState == null) {
                                    ViewTreeObserver observer = imageView[0].getViewTreeObserver();
                                    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                                        @Override
                                        public boolean onPreDraw() {
                                            // The listener removes itself on the first pre-draw,
                                            // so measuring runs once per load, after layout has
                                            // given the view its final position and size.
                                            imageView[0].getViewTreeObserver().removeOnPreDrawListener(this);

                                            // Figure out where the thumbnail and full size versions are, relative
                                            // to the screen and each other
                                            int[] screenLocation = new int[2];
                                            imageView[0].getLocationOnScreen(screenLocation);
                                            Log.e("loc", String.valueOf(thumbnailLeft) + " " + String.valueOf(screenLocation[0]));
                                            // A thumbnail at left 40 over a view at screen x 0
                                            // gives mLeftDelta 40. Float division means a
                                            // zero-width view yields Infinity rather than an
                                            // exception.
                                            mLeftDelta = thumbnailLeft - screenLocation[0];
                                            mTopDelta = thumbnailTop - screenLocation[1];

                                            // Scale factors to make the large version the same size as the thumbnail
                                            mWidthScale = (float) thumbnailWidth / imageView[0].getWidth();
                                            mHeightScale = (float) thumbnailHeight / imageView[0].getHeight();

                                            // Only the start page animates, and only once:
                                            // firstTime becomes false, so later loads and other
                                            // pages skip the animation.
                                            if(position == pos) {
                                                if(firstTime) {
                                                    mBackground = new ColorDrawable(Color.BLACK);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                        mTopLevelLayout.setBackground(mBackground);
                                                    }
                                                    // Hides the play icon during the grow;
                                                    // runEnterAnimation's end action shows it again for
                                                    // videos.
                                                    rootView.findViewById(R.id.play).setVisibility(View.INVISIBLE);
                                                    runEnterAnimation(imageView[0], isVideo, rootView, name, position);
                                                    firstTime = false;
                                                }
                                            }

                                            return true;
                                        }
                                    });
                                    // Assigned right after the listener is registered, before the
                                    // pre-draw pass runs.
                                    mImageView = imageView[0];
                                }
                            }

                            @Override
                            public void onError() {
                                Log.d("Picasso", "B");
                                // Falls back to a normal load that may use the network, with the
                                // same success handling as the cache path.
                                Picasso.with(context).load(originalUrl.replace(" ", "%20")).config(Bitmap.Config.RGB_565)
                                        .into(imageView[0], new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                mShadowLayout = (ShadowLayout) rootView.findViewById(R.id.shadowLayout);
                                                mShadowLayout.clearAnimation();
                                                mShadowLayout.setVisibility(View.VISIBLE);
                                                imageView[0].clearAnimation();
                                                imageView[0].setVisibility(View.VISIBLE);

                                                rootView.invalidate();
                                                progressBar.setVisibility(View.GONE);
                                                attacher[0].update();


                                                // Only run the animation if we're coming from the parent activity, not if
                                                // we're recreated automatically by the window manager (e.g., device rotation)
                                                if (savedInstanceState == null) {
                                                    ViewTreeObserver observer = imageView[0].getViewTreeObserver();
                                                    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                                                        @Override
                                                        public boolean onPreDraw() {
                                                            imageView[0].getViewTreeObserver().removeOnPreDrawListener(this);

                                                            // Figure out where the thumbnail and full size versions are, relative
                                                            // to the screen and each other
                                                            int[] screenLocation = new int[2];
                                                            imageView[0].getLocationOnScreen(screenLocation);
                                                            Log.e("loc", String.valueOf(thumbnailLeft) + " " + String.valueOf(screenLocation[0]));
                                                            mLeftDelta = thumbnailLeft - screenLocation[0];
                                                            mTopDelta = thumbnailTop - screenLocation[1];

                                                            // Scale factors to make the large version the same size as the thumbnail
                                                            mWidthScale = (float) thumbnailWidth / imageView[0].getWidth();
                                                            mHeightScale = (float) thumbnailHeight / imageView[0].getHeight();

                                                            if (position == pos) {
                                                                if (firstTime) {
                                                                    mBackground = new ColorDrawable(Color.BLACK);
                                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                        mTopLevelLayout.setBackground(mBackground);
                                                                    }
                                                                    // Unlike the cache path, this path leaves the play
                                                                    // icon's visibility unchanged before the animation.
                                                                    runEnterAnimation(imageView[0], isVideo, rootView, name, position);
                                                                    firstTime = false;
                                                                }
                                                            }

                                                            return true;
                                                        }
                                                    });
                                                    mImageView = imageView[0];
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                // If both the cache and network loads fail, only the
                                                // spinner is hidden and the image view keeps
                                                // whatever it showed.
                                                progressBar.setVisibility(View.GONE);
                                                Log.v("Picasso", "Could not fetch image");
                                            }
                                        });
                            }
                        });
            }

            return rootView;
        }
    }
}
