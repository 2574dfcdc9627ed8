/*
 * Exercises the owner's product editor for one category of the first seeded shop. The tests cover
 * adding, renaming and deactivating a product category in its dialog, and editing a product's
 * price without losing its photo. They also check that a product added before another is edited is
 * still saved, and that a photo uploaded before the save stays with the new product. Two further
 * tests check view state after returning to delete mode and after replacing a photo. Two helpers
 * reach the editors by different routes: the tab's edit button, or a category's row in the tab.
 * Each test restores or removes the rows it changed in the store.
 */
package com.syretor.address.fragment.market.edit.tab_product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import com.syretor.address.ActivityMain;
import com.syretor.address.AppHost;
import com.syretor.address.AppTestRunner;
import com.syretor.address.R;
import com.syretor.address.fragment.market.edit.FragmentEditMarketProfile;
import com.syretor.address.standin.StandIns;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The owner edits and adds products of a category, with their photos. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentManageProductsTest {

    /** The owner opens the shop's products, their editor and the category with the title. */
    private View openCategory(String category) throws Exception {
        FragmentEditMarketProfile shop = AppHost.openMyShop("کافه نادری");
        AppHost.openTab("Products");
        AppHost.click(shop.fragmentTabProducts.getView().findViewById(R.id.fabEdit));
        AppHost.settle();
        // tap finds the category by its shown title on the editor's screen. The screen left after
        // settle is that category's product list.
        AppHost.tap(AppHost.screen().getView(), category);
        AppHost.settle();
        return AppHost.screen().getView();
    }

    /** The owner opens the shop's products, all of the category with the title, and their editor. */
    private View openCategoryEditor(String category) throws Exception {
        FragmentEditMarketProfile shop = AppHost.openMyShop("کافه نادری");
        AppHost.openTab("Products");
        // The ripple sits in the title's parent row, so the click goes through the text view's
        // parent, not the text itself.
        AppHost.click(((View) AppHost.shown(shop.fragmentTabProducts.getView(), category).getParent()).findViewById(R.id.rippleList));
        AppHost.settle();
        AppHost.click(AppHost.screen().getView().findViewById(R.id.imgEdit));
        AppHost.settle();
        return AppHost.screen().getView();
    }

    /** The row of the list that shows the text. */
    private View row(View screen, String text) {
        View row = AppHost.shown(screen, text);
        // Climbs from the matching text view until a view contains an imgEdit, which marks the
        // whole row. The helper assumes the text sits inside such a row.
        while (row.findViewById(R.id.imgEdit) == null)
            row = (View) row.getParent();
        return row;
    }

    /** The stand-in server's product with this title, or null. */
    private static JSONObject product(String title) {
        for (JSONObject row : StandIns.store().rows("products"))
            if (title.equals(row.optString("title")))
                return row;
        return null;
    }

    @Test
    public void aCategoryAddedInTheDialogIsRenamedAndDeletedThere() throws Exception {
        View products = openCategoryEditor("نوشیدنی گرم");
        AppHost.click(products.findViewById(R.id.rippleCategory));
        View dialog = AppHost.dialog();
        AppHost.click(dialog.findViewById(R.id.rippleAddCategory));
        ViewGroup rows = (ViewGroup) dialog.findViewById(R.id.layoutCategoryContainer);
        // The add button appends a new row, so the last child is the one to fill in.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        AppHost.type(row.findViewById(R.id.edtCategory), "شیرینی");
        AppHost.click(row.findViewById(R.id.imgSubmit));
        AppHost.settle();
        List<JSONObject> categories = StandIns.store().rows("product_categories");
        // The newest category is the last row in the store's list.
        JSONObject category = categories.get(categories.size() - 1);
        try {
            assertEquals("شیرینی", category.getString("title"));

            // the owner corrects the new title, then deletes the category
            AppHost.type(row.findViewById(R.id.edtCategory), "شیرینی تر");
            AppHost.click(row.findViewById(R.id.imgSubmit));
            AppHost.settle();
            // assertSame shows that the second submit updated the same row and did not append
            // another.
            assertSame(category, categories.get(categories.size() - 1));
            assertEquals("شیرینی تر", category.getString("title"));
            AppHost.click(row.findViewById(R.id.imgDelete));
            AppHost.click(AppHost.dialog().findViewById(R.id.btnSubmit));
            AppHost.settle();
            // Deletion keeps the row and marks its state Inactive, so the finally block removes it
            // by hand.
            assertEquals("Inactive", category.getString("state"));
        } finally {
            categories.remove(category);
        }
    }

    @Test
    public void editingAProductKeepsItsPhoto() throws Exception {
        // Product 1 gets a photo first, so the check after the price edit can tell whether the
        // photo was kept.
        JSONObject espresso = StandIns.store().find("products", 1);
        String photo = StandIns.filesUrl() + "Address/public/app/user/Market/espresso.jpg";
        espresso.put("photo", photo);
        View products = openCategory("نوشیدنی گرم");
        AppHost.click(row(products, "اسپرسو").findViewById(R.id.imgEdit));
        AppHost.type(products.findViewById(R.id.edtPrice), "50000");
        AppHost.click(products.findViewById(R.id.btnSubmit));
        AppHost.settle();
        assertEquals("50000", espresso.getString("price"));
        assertEquals(photo, espresso.getString("photo"));
        // Restores the seed's price and empty photo, since later tests share the store.
        espresso.put("price", "45000").put("photo", "");
    }

    @Test
    public void aProductAddedBeforeAnotherIsEditedIsStillSaved() throws Exception {
        View products = openCategory("نوشیدنی گرم");
        AppHost.click(products.findViewById(R.id.fabAdd));
        AppHost.type(products.findViewById(R.id.edtProduct), "موکا");
        AppHost.type(products.findViewById(R.id.edtPrice), "80000");
        AppHost.click(products.findViewById(R.id.btnSubmit));
        AppHost.click(products.findViewById(R.id.imgClose));
        AppHost.settle();
        AppHost.click(row(products, "اسپرسو").findViewById(R.id.imgEdit));
        AppHost.type(products.findViewById(R.id.edtPrice), "50000");
        AppHost.click(products.findViewById(R.id.btnSubmit));
        AppHost.settle();
        // Reopening the form and then using imgSubmit and the dialog's confirm saves the list.
        // That list must still hold the product added first.
        AppHost.click(products.findViewById(R.id.fabAdd));
        AppHost.click(products.findViewById(R.id.imgSubmit));
        AppHost.click(AppHost.dialog().findViewById(R.id.btnSubmit));
        AppHost.settle();
        JSONObject mocha = product("موکا");
        // The cleanup runs before the assert, so a failed save still restores product 1's price.
        // mocha may be null here, which the assert below turns into a plain mismatch.
        StandIns.store().find("products", 1).put("price", "45000");
        StandIns.store().rows("products").remove(mocha);
        assertEquals("80000", mocha == null ? null : mocha.optString("price"));
    }

    @Test
    public void aPhotoUploadedBeforeTheSaveStaysWithTheNewProduct() throws Exception {
        View products = openCategory("نوشیدنی گرم");
        AppHost.click(products.findViewById(R.id.fabAdd));
        AppHost.type(products.findViewById(R.id.edtProduct), "لاته");
        AppHost.type(products.findViewById(R.id.edtPrice), "70000");
        AppHost.pick(products.findViewById(R.id.btnUpload), AppHost.picture("latte.png", 60, 40));
        AppHost.click(products.findViewById(R.id.btnSubmit));
        AppHost.click(products.findViewById(R.id.imgSubmit));
        AppHost.click(AppHost.dialog().findViewById(R.id.btnSubmit));
        AppHost.settle();
        JSONObject latte = product("لاته");
        String photo = latte.getString("photo");
        // Only the folder part, up to and including the last slash, is compared; the file name is
        // not checked.
        assertEquals(StandIns.filesUrl() + "Address/public/app/user/Market/", photo.substring(0, photo.lastIndexOf('/') + 1));
        StandIns.store().rows("products").remove(latte);
    }

    @Test
    public void deleteModeWorksAfterComingBackFromAddingAProduct() throws Exception {
        AppHost.click(openCategoryEditor("نوشیدنی گرم").findViewById(R.id.rippleAdd));
        AppHost.settle();
        // Pops the add-product screen straight back to the category's editor, as Back would.
        ActivityMain.fragmentManager.popBackStackImmediate();
        AppHost.settle();
        View products = AppHost.screen().getView();
        AppHost.click(products.findViewById(R.id.rippleImageDelete));
        assertEquals(View.VISIBLE, products.findViewById(R.id.layoutDelete).getVisibility());
    }

    @Test
    public void aNewProductsPhotoIsReplacedAndTheReplacementDeleted() throws Exception {
        AppHost.click(openCategoryEditor("نوشیدنی گرم").findViewById(R.id.rippleAdd));
        AppHost.settle();
        View product = AppHost.screen().getView();
        AppHost.pick(product.findViewById(R.id.imgUploadPhoto), AppHost.picture("mocha.png", 60, 40));
        AppHost.pick(product.findViewById(R.id.imgEditUploadedPhoto), AppHost.picture("mocha2.png", 60, 40));
        AppHost.click(product.findViewById(R.id.imgDeleteUploadedPhoto));
        // After the replacement photo is deleted, the uploaded-photo layout is still expected to
        // be visible.
        assertEquals(View.VISIBLE, product.findViewById(R.id.layoutUploaded).getVisibility());
    }
}
