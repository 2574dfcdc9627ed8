/*
 * Opens DialogSelectCategory with its limit on, over the copied database, and clicks category and
 * subcategory check boxes. The clicks show that the limit of three counts distinct parent
 * categories: a subcategory of a chosen category adds nothing, while any box of a fourth category
 * is refused. The callback stores the submitted items in a field, and their ids and parent ids are
 * compared after btnSubmit. Subcategory rows exist only once their category row has been opened,
 * which the helper below does when needed.
 */
package com.syretor.address.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syretor.address.AppHost;
import com.syretor.address.R;
import com.syretor.address.database.DataBaseHelper;
import com.syretor.address.model.CategoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DialogSelectCategoryTest {

    /**
     * Set only by the OnSelect callback when submit is pressed, and null until then.
     */
    private ArrayList<CategoryItem> selected;

    @Test
    public void theLimitCountsCategoriesNotSubcategories() {
        // The dialog builds its rows from the database, so the copy has to exist before the dialog
        // is shown.
        DataBaseHelper.copyDataBase();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogSelectCategory dialog = new DialogSelectCategory();
        dialog.setHasLimitation(true);
        dialog.setSelectedSubCategories(new ArrayList<CategoryItem>());
        dialog.setOnSelectSubCategories(new DialogSelectCategory.OnSelectSubCategories() {
            @Override
            public void OnSelect(ArrayList<CategoryItem> selectedItems) {
                selected = selectedItems;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "dialogSelectCategory");
        // Runs the show transaction now, so getView returns the built layout.
        activity.getSupportFragmentManager().executePendingTransactions();
        View root = dialog.getView();
        ViewGroup categories = (ViewGroup) root.findViewById(R.id.layoutCategoryContainer);

        // a subcategory of the first category, then two whole categories: three categories
        subCategoryBox(categories, 0, 0).performClick();
        categoryBox(categories, 1).performClick();
        categoryBox(categories, 2).performClick();
        // Chosen categories are counted against the limit, here 3 of 3.
        assertEquals("3/3", ((TextView) root.findViewById(R.id.txtLimit)).getText().toString());

        // a fourth category is refused, whole or by one of its subcategories
        categoryBox(categories, 3).performClick();
        assertFalse(categoryBox(categories, 3).isChecked());
        subCategoryBox(categories, 3, 0).performClick();
        assertFalse(subCategoryBox(categories, 3, 0).isChecked());

        // another subcategory of a chosen category is no new category
        subCategoryBox(categories, 0, 2).performClick();
        assertTrue(subCategoryBox(categories, 0, 2).isChecked());
        assertEquals("3/3", ((TextView) root.findViewById(R.id.txtLimit)).getText().toString());

        // Submit hands the selection to the callback, which fills selected.
        AppHost.click(root.findViewById(R.id.btnSubmit));
        ArrayList<Integer> parents = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        for (CategoryItem item : selected) {
            parents.add(item.parentId);
            ids.add(item.id);
        }
        assertTrue(ids.contains(1) && ids.contains(3) && !ids.contains(2));
        assertTrue(parents.contains(2) && parents.contains(3) && !parents.contains(4));
    }

    /**
     * Takes the check box of the category row at the given position in the container.
     */
    private static CheckBox categoryBox(ViewGroup categories, int row) {
        return (CheckBox) categories.getChildAt(row).findViewById(R.id.checkBox);
    }

    /** The row's subcategories are built by the first tap on the category. */
    private static CheckBox subCategoryBox(ViewGroup categories, int row, int subRow) {
        ViewGroup subCategories = (ViewGroup) categories.getChildAt(row).findViewById(R.id.layoutSubCategoryContainer);
        // When the container is empty, the click on rippleRoot must come before indexing, or
        // getChildAt would return null.
        if (subCategories.getChildCount() == 0)
            AppHost.click(categories.getChildAt(row).findViewById(R.id.rippleRoot));
        return (CheckBox) subCategories.getChildAt(subRow).findViewById(R.id.checkBox);
    }
}
