package com.syretor.address;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.syretor.address.app.G;
import com.syretor.address.dialog.DialogMessage;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * The server offers a higher version code; the main screen downloads the file from the
 * stand-in and offers it only when it is signed as the installed app.
 */
@RunWith(AppTestRunner.class)
public class VersionControlTest {

    private static final String FOLDER = "Address/public/app/version/";

    @Test
    public void aVersionSignedAsTheAppIsOfferedAndInstalled() throws Exception {
        byte[] apk = offerVersion("address-2.apk", AppHost.APP_SIGNATURE);
        String path = G.DIR_VER + "address-2.apk";
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));

        DialogMessage dialog = (DialogMessage) versionDialog();
        // the ripple layout hands its click listener to its child
        ViewGroup ripple = (ViewGroup) dialog.getView().findViewById(R.id.btnSubmit).findViewById(R.id.c_rippleRoot);
        ripple.getChildAt(0).performClick();
        AppHost.run(500);

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(path)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aVersionSignedByAnotherIsDeleted() throws Exception {
        offerVersion("address-3.apk", "another certificate".getBytes());
        assertFalse(new File(G.DIR_VER + "address-3.apk").exists());
        assertNull(versionDialog());
    }

    /**
     * Serves a file under a version row of a higher version code, signed (as Robolectric is told:
     * it reads no archive's signature itself) by signer, and starts the app until the main screen
     * has checked the downloaded file.
     */
    private static byte[] offerVersion(String name, byte[] signer) throws Exception {
        StandIns.start();
        AppHost.setDevice();
        byte[] apk = new byte[20_000];
        new Random(2).nextBytes(apk);
        File file = new File(StandIns.root(), FOLDER + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        PackageInfo archive = new PackageInfo();
        archive.packageName = G.context.getPackageName();
        archive.signatures = new Signature[]{new Signature(signer)};
        shadowOf(G.context.getPackageManager()).setPackageArchiveInfo(G.DIR_VER + name, archive);

        JSONObject version = StandIns.store().insert("version", new JSONObject().put("version_code", 2)
                .put("file_url", StandIns.filesUrl() + FOLDER + name));
        try {
            AppHost.launch();
            AppHost.runUntil(VersionControlTest::checked);
            AppHost.run(50);
            assertTrue(checked());
        } finally {
            StandIns.store().rows("version").remove(version);
        }
        return apk;
    }

    private static boolean checked() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VERSION-CONTROL"))
            if (item.msg.equals("show version dialog"))
                return true;
        return false;
    }

    private static Fragment versionDialog() {
        return ((AppCompatActivity) G.currentActivity).getSupportFragmentManager().findFragmentByTag("dialogMessage");
    }
}
