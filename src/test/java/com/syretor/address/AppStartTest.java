/*
 * Checks under Robolectric that application start leaves a G as AppController's instance, both
 * folders created, a typeface loaded and a request queue built.
 */
package com.syretor.address;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syretor.address.app.AppController;
import com.syretor.address.app.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithFoldersFontsAndQueue() {
        assertTrue(AppController.getInstance() instanceof G);
        // isDirectory fails on a missing path and on a plain file alike.
        assertTrue(new File(G.DIR_TEMP).isDirectory());
        assertTrue(new File(G.DIR_DOWNLOAD_IMAGE).isDirectory());
        assertNotNull(G.typeface_ul);
        assertNotNull(AppController.getInstance().getRequestQueue());
    }
}
