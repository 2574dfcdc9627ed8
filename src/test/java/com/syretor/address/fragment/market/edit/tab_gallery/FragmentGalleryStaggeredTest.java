/*
 * Uploads the same picture twice and one video to the first seeded shop's gallery through its
 * editor. It checks that one Back press with unsaved items raises a single dialog, which Cancel
 * closes. It then submits and checks the multimedia rows the server added, the video's url and
 * thumbnail, and the grid shown afterwards. The added rows are taken off the end of the shared
 * list, so counts in other tests start from the seed.
 */
package com.syretor.address.fragment.market.edit.tab_gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The owner uploads pictures and a video to the shop's gallery and submits them. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentGalleryStaggeredTest {

    /**
     * Counts multimedia rows with shop_id 1, the shop opened below. A row without shop_id reads as
     * 0 through optInt and is not counted.
     */
    private int ofTheShop() {
        int count = 0;
        for (JSONObject row : StandIns.store().rows("multimedia"))
            count += row.optInt("shop_id") == 1 ? 1 : 0;
        return count;
    }

    @Test
    public void twoPicturesAndAVideoAreStoredAndListedOnce() throws Exception {
        FragmentEditMarketProfile shop = AppHost.openMyShop("کافه نادری");
        AppHost.openTab("Gallery");
        List<JSONObject> stored = StandIns.store().rows("multimedia");
        int before = ofTheShop();
        AppHost.click(shop.fragmentTabGallery.getView().findViewById(R.id.fabEdit));
        AppHost.settle();
        View gallery = AppHost.screen().getView();
        File picture = AppHost.picture("gallery.png", 60, 40);
        for (int i = 0; i < 2; i++) {
            AppHost.pick(gallery.findViewById(R.id.imgAddPicture), picture);
        }
        // a video whose size, length and middle frame the device reads
        File video = new File(G.DIR_TEMP, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Robolectric's shadow retriever answers from the metadata registered below for this
            // path, not from the file's bytes.
            out.write(new byte[5000]);
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "60");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "40");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is keyed at 1,000,000 microseconds, which is 1 s and half of the 2000 ms
        // duration. It is decoded from the test picture.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, BitmapFactory.decodeFile(picture.getPath()));
        AppHost.pick(gallery.findViewById(R.id.imgAddVideo), video);
        // one Back press asks once whether to leave the new items; the owner stays
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            AppHost.screen().getActivity().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        AppHost.click(AppHost.dialog().findViewById(R.id.btnCancel));
        AppHost.run(100);
        // No dialogMessage fragment is left after Cancel, so the Back press raised one dialog and
        // the editor stayed open.
        assertNull(ActivityMain.fragmentManager.findFragmentByTag("dialogMessage"));

        AppHost.click(gallery.findViewById(R.id.imgSubmit));
        AppHost.click(AppHost.dialog().findViewById(R.id.btnSubmit));
        AppHost.settle();
        AppHost.settle();
        assertEquals(before + 3, ofTheShop());
        // Three rows were appended, and the test expects the video to be the earliest of them, at
        // size minus 3.
        JSONObject clip = stored.get(stored.size() - 3);
        String folder = StandIns.filesUrl() + "Address/public/app/user/Market-1/";
        assertEquals("Video", clip.getString("type"));
        assertEquals(folder + "clip.mp4", clip.getString("url"));
        assertEquals(folder + "tb_clip.jpg", clip.getString("thumbnail"));
        // back on the shop's screen, whose gallery loads twice
        RecyclerView grid = (RecyclerView) shop.fragmentTabGallery.getView().findViewById(R.id.recyclerGallery);
        assertEquals(before + 3, grid.getAdapter().getItemCount());
        // Clearing this subList view removes the three appended rows from the shared list itself.
        stored.subList(stored.size() - 3, stored.size()).clear();
    }
}
