/*
 * Before each test it copies the bundled database and opens a DataBaseHelper on it, and it closes
 * the helper after each test. The tests read seeded counts and titles, or write rows and read them
 * back through the same helper. The expected numbers are the seed's contents: 5 provinces, 5
 * cities of which 4 are active, and 12 shops in city 1. Changing the asset changes these
 * expectations. The last test deletes the copied file and shows that a second copy restores it.
 */
package com.syretor.address.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syretor.address.app.Enums;
import com.syretor.address.app.G;
import com.syretor.address.model.CategoryItem;
import com.syretor.address.model.City;
import com.syretor.address.model.NotificationItem;
import com.syretor.address.model.TopTen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs DataBaseHelper against the database copied from assets/address.sqlite.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    private DataBaseHelper db;

    @Before
    public void copyAndOpen() {
        // Every test expects seeded counts at its start, so each one depends on this copy running
        // before open.
        DataBaseHelper.copyDataBase();
        db = new DataBaseHelper(G.context).open();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void seededCitiesCategoriesAndSubcategoriesAreRead() {
        assertEquals(5, db.getProvinces().size());
        assertEquals(5, db.getCities().size());
        assertEquals(4, db.getActiveCities().size());
        assertEquals(12, db.getShopCount(1));
        assertEquals("شیراز", db.getCityTitle(2));

        ArrayList<CategoryItem> categories = db.getCategories();
        assertEquals(4, categories.size());
        for (CategoryItem category : categories) {
            // Top-level categories carry parentId -1, which separates them from the subcategories
            // read further down.
            assertEquals(-1, category.parentId);
            assertTrue(category.image.startsWith("category_"));
        }
        // Id 5 is found even though getCategories returned only 4 items. So getCategory reaches
        // rows the list leaves out, here an Inactive one.
        assertEquals("Inactive", db.getCategory(5).state);

        assertEquals(9, db.getSubCategories().size());
        ArrayList<CategoryItem> health = db.getSubCategories(3);
        assertEquals(2, health.size());
        assertEquals(3, health.get(0).parentId);
        // An id with no subcategory row gives null, not an exception.
        assertNull(db.getSubCategory(8));
        // A dashed subcategory key resolves to two titles joined by " - ".
        assertEquals("رستوران و کافی شاپ - پوشاک", db.getCategoryTitleOfSubCategory("1-4-2"));
    }

    @Test
    public void updateStampsExistForEveryTableAndAreWritten() {
        // Every UpdateTableName value has a stamp row seeded with "0", and getUpdates lists five
        // rows.
        for (Enums.UpdateTableName name : Enums.UpdateTableName.values())
            assertEquals("0", db.getLastUpdate(name));
        assertEquals(5, db.getUpdates().size());

        db.setLastUpdate(Enums.UpdateTableName.Top10, "2016-06-01 12:00:00");
        assertEquals("2016-06-01 12:00:00", db.getLastUpdate(Enums.UpdateTableName.Top10));
        // Clearing the top ten also resets its stamp back to "0".
        db.clearTopTen();
        assertEquals("0", db.getLastUpdate(Enums.UpdateTableName.Top10));
    }

    @Test
    public void rowsSentAgainByTheServerReplaceTheStoredOnes() {
        City city = new City();
        city.setId(5);
        city.setTitle("بم");
        city.setShopCount(3);
        // Id 5 already exists, since the total stays 5. Because the active count rises from 4 to
        // 5, the replaced row was the inactive one and the row written is active.
        db.insertCity(city);
        assertEquals(5, db.getCities().size());
        assertEquals(5, db.getActiveCities().size());

        TopTen topTen = new TopTen();
        topTen.setId(9);
        topTen.setCityId(1);
        topTen.setShopTitle("old");
        topTen.setState("Active");
        topTen.setSpecialStatus(Enums.SpecialStatus.YES);
        db.insertTopTen(topTen);
        topTen.setShopTitle("new");
        // The same id 9 is inserted twice. The second write replaces the first, leaving one row
        // with the new title and the special status kept.
        db.insertTopTen(topTen);
        assertEquals(1, db.getTopTens(1).size());
        assertEquals("new", db.getTopTens(1).get(0).getShopTitle());
        assertEquals(Enums.SpecialStatus.YES, db.getTopTens(1).get(0).getSpecialStatus());
    }

    @Test
    public void insertedNotificationGetsALocalIdAndIsListed() {
        NotificationItem notification = new NotificationItem();
        notification.setNotificationId(77);
        notification.setTitle("title");
        notification.setType(Enums.NotificationMode.ALL);
        // The returned value is what getId reports for the listed row and what setSeenNotification
        // takes. It is not the notificationId 77.
        long id = db.insertNotification(notification);

        assertTrue(id > 0);
        ArrayList<NotificationItem> list = db.getNotifications(Enums.UserType.GUEST);
        assertEquals(1, list.size());
        assertEquals(id, list.get(0).getId());
        assertEquals(1, db.getNotificationNotSeenCount(Enums.UserType.GUEST, -1));
        db.setSeenNotification((int) id);
        assertEquals(0, db.getNotificationNotSeenCount(Enums.UserType.GUEST, -1));
    }

    @Test
    public void aStartAfterACopyThatLeftOnlyTheFolderCopiesTheDatabase() {
        // The helper is closed before its file is deleted. The reopen below puts a new instance in
        // db for @After to close.
        db.close();
        // the databases folder is made before the copy, which failed on the first start
        new File(G.context.getFilesDir(), "databases/database.sqlite").delete();

        DataBaseHelper.copyDataBase();
        db = new DataBaseHelper(G.context).open();
        assertEquals(5, db.getProvinces().size());
    }
}
