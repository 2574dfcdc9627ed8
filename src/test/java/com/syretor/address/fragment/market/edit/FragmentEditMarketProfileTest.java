/*
 * Checks the owner's shop profile, FragmentEditMarketProfile, opened through AppHost.openMyShop.
 * It covers the QR code saved as a PNG and a PDF, removing a shop from the menu, and which tabs
 * the shop's plan shows. The QR test reads the PNG back with ImageIO and decodes it with ZXing,
 * then extracts the PDF's text with iText. Shops added with AppHost.newShop are removed after each
 * test by the @After method.
 */
package com.syretor.address.fragment.market.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.fragment.market.FragmentMyMarkets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.Normalizer;

import javax.imageio.ImageIO;

@RunWith(AppTestRunner.class)
public class FragmentEditMarketProfileTest {

    @After
    public void removeNewShops() {
        // Runs after each test, even a failed one, so shops added by one test don't change the
        // counts another test expects.
        AppHost.removeNewShops();
    }

    /** The shop's QR code is saved as a PNG that reads as the shop's id, and as a PDF. */
    @Test
    public void qrCodeIsSavedAsPngAndPdfAndOpens() throws Exception {
        FragmentEditMarketProfile profile = AppHost.openMyShop("کافه نادری");

        AppHost.click(profile.getView().findViewById(R.id.imgQRCodeGenerator));
        AppHost.run(100);
        AppHost.click(AppHost.topWindow().findViewById(R.id.btnPNG));
        AppHost.run(500);
        // The file is read from G.DIR_FINAL, with an upper-case extension.
        File png = new File(G.DIR_FINAL + "QRCode.PNG");
        BufferedImage image = ImageIO.read(png);
        // getRGB returns packed ARGB ints row by row, with a scan width equal to the image width,
        // which is the layout RGBLuminanceSource takes.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // HybridBinarizer turns the luminance into black and white before MultiFormatReader
        // decodes it, and the text must be 1.
        assertEquals("1", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
        AppHost.tap(profile.getView(), "Open");
        // Opening the file starts a chooser, and the viewing intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The intent must point at the saved file with an image MIME type.
        assertEquals(Uri.fromFile(png), view.getData());
        assertEquals("image/*", view.getType());

        AppHost.click(profile.getView().findViewById(R.id.imgQRCodeGenerator));
        AppHost.run(100);
        AppHost.click(AppHost.topWindow().findViewById(R.id.btnPDF));
        AppHost.run(500);
        // iText lays the Persian lines out right to left, in the letters' presentation forms
        String text = Normalizer.normalize(PdfTextExtractor.getTextFromPage(new PdfReader(G.DIR_FINAL + "QRCode.PDF"), 1),
                Normalizer.Form.NFKC);
        // The expected strings are reversed to match the order in which the letters come out.
        assertTrue(text.contains(new StringBuilder("کافه نادری").reverse()));
        assertTrue(text.contains(new StringBuilder("خیابان").reverse()));
    }

    /** The owner removes the shop from the menu of its profile. */
    @Test
    public void ownerRemovesTheShopFromTheMenu() throws Exception {
        // A new shop, so removing it doesn't touch the shops the other tests use.
        JSONObject shop = AppHost.newShop("گل فروشی یاس", "Normal", 4);
        FragmentEditMarketProfile profile = AppHost.openMyShop("گل فروشی یاس");

        View menu = profile.getView().findViewById(R.id.imgMenu);
        // The menu must be enabled before it is clicked.
        assertTrue(menu.isEnabled());
        AppHost.click(menu);
        AppHost.run(100);
        AppHost.tapOnScreen("Remove market");
        AppHost.run(100);
        assertNotNull(AppHost.shown(AppHost.topWindow(), "Remove this shop? It will no longer be shown."));
        AppHost.tapOnScreen("Remove");
        AppHost.settle();
        // Removal sets the row's state to Inactive, read through the JSONObject that newShop
        // returned.
        assertEquals("Inactive", shop.getString("state"));
        assertTrue(AppHost.screen() instanceof FragmentMyMarkets);
        ViewGroup shops = (ViewGroup) AppHost.screen().getView().findViewById(R.id.layoutMarketContainer);
        // The list goes back to three rows, and the removed shop's name is not shown.
        assertEquals(3, shops.getChildCount());
        assertNull(AppHost.shown(shops, "گل فروشی یاس"));
    }

    /**
     * The owner's tabs follow the plan's features: a feature of the shop's plan can be edited, one
     * only the other plan has shows locked, and a shop no plan covers has only its wall.
     */
    @Test
    public void tabsFollowThePlansFeatures() throws Exception {
        AppHost.newShop("بقالی بی نام", "Normal");
        FragmentEditMarketProfile profile = AppHost.openMyShop("پوشاک آریا");
        // Nine tabs for this shop; tabLayout is reached through the static ui field.
        assertEquals(9, FragmentEditMarketProfile.ui.tabLayout.getTabCount());
        AppHost.tap(FragmentEditMarketProfile.ui.tabLayout, "About us");
        AppHost.run(100);
        View about = profile.fragmentTabAboutUs.getView();
        // About us is locked: its edit button is gone and the inactive-feature message shows.
        assertEquals(View.GONE, about.findViewById(R.id.fabEdit).getVisibility());
        assertNotNull(AppHost.shown(about, G.resources.getString(R.string.error_code_inactive_feature)));
        AppHost.tap(FragmentEditMarketProfile.ui.tabLayout, "Working hours");
        AppHost.run(100);
        // Working hours is covered by the plan, so its edit button shows.
        assertEquals(View.VISIBLE, profile.fragmentTabWorkingHours.getView().findViewById(R.id.fabEdit).getVisibility());

        AppHost.screen().getActivity().onBackPressed();
        AppHost.run(100);
        AppHost.editShop("بقالی بی نام");
        // The shop no plan covers gets a single tab.
        assertEquals(1, FragmentEditMarketProfile.ui.tabLayout.getTabCount());
    }
}
