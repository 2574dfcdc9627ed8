-- Schema and seed rows of assets/address.sqlite, the database that
-- database/DataBaseHelper.copyDataBase copies to filesDir/databases/database.sqlite on first run.
-- DataBaseHelper creates no table itself: every table and column it names is declared here.
-- Regenerate the binary asset after editing this file:
--   rm -f src/main/assets/address.sqlite && sqlite3 src/main/assets/address.sqlite < src/main/assets/address.sql
--
-- Columns read with getInt are INTEGER, those read with getString are TEXT. Ids that come from the
-- server use "PRIMARY KEY ON CONFLICT REPLACE": the insert* methods of DataBaseHelper are plain
-- inserts, so a row sent again (a city's new shop count, a changed top-ten entry, a plan) replaces
-- the stored one instead of being rejected.

PRAGMA encoding = 'UTF-8';

BEGIN TRANSACTION;

-- open() uses OPEN_READWRITE without NO_LOCALIZED_COLLATORS, so Android would create this table on
-- the first open anyway; shipping it keeps the file usable by read-only opens too.
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

-- Provinces (TableProvince: the table is named "state").
CREATE TABLE state (
    id INTEGER PRIMARY KEY,
    title TEXT
);

CREATE TABLE city (
    id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    title TEXT,
    shop_count INTEGER DEFAULT 0
);

-- id is the local id that insertNotification returns and the screens pass around; AUTOINCREMENT
-- keeps a deleted row's id from being given to a later notification.
CREATE TABLE notification (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    notification_id INTEGER,
    user_id INTEGER,
    sender_id INTEGER,
    shop_id INTEGER,
    shop_category_id INTEGER,
    type TEXT,
    title TEXT,
    description TEXT,
    photo TEXT,
    shop_title TEXT,
    shop_logo TEXT,
    created_at TEXT,
    notification_enabled INTEGER DEFAULT 0,
    seen INTEGER DEFAULT 0,
    is_follow INTEGER DEFAULT 0,
    off_start_date TEXT,
    off_end_date TEXT,
    off_discount INTEGER,
    off_type TEXT,
    off_title TEXT,
    off_photo TEXT,
    off_description TEXT,
    off_time_interval TEXT
);

-- Top-level shop categories; photo names the drawable that ActivityMain.showCategoryImage shows.
CREATE TABLE categories (
    id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    title TEXT,
    photo TEXT,
    updated_at TEXT,
    state TEXT NOT NULL
);

-- The title column is "name"; shop_category_id is the parent category.
CREATE TABLE subcategories (
    id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    name TEXT,
    shop_category_id INTEGER,
    updated_at TEXT,
    state TEXT NOT NULL
);

CREATE TABLE features (
    id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    title TEXT
);

CREATE TABLE plans (
    id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    shop_category_id INTEGER,
    plan_feature TEXT,
    type TEXT,
    price TEXT,
    created_at TEXT,
    state TEXT
);

CREATE TABLE posters (
    id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    user_id INTEGER,
    shop_id INTEGER,
    city_id INTEGER,
    photo TEXT,
    url TEXT,
    created_at TEXT,
    updated_at TEXT,
    state TEXT NOT NULL
);

CREATE TABLE top_ten (
    id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    user_id INTEGER,
    shop_id INTEGER,
    city_id INTEGER,
    shop_title TEXT,
    latitude TEXT,
    longitude TEXT,
    photo TEXT,
    state TEXT NOT NULL,
    fast_call TEXT,
    created_at TEXT,
    special_status TEXT NOT NULL,
    has_off INTEGER DEFAULT 0
);

-- Last-update stamps, one row per Enums.UpdateTableName value. setLastUpdate only updates rows,
-- so every name must have its row here; "0" means nothing fetched yet.
CREATE TABLE updates (
    id INTEGER PRIMARY KEY ON CONFLICT REPLACE,
    table_name TEXT,
    updated_at TEXT
);

INSERT INTO updates (id, table_name, updated_at) VALUES
    (1, 'ShopCategory', '0'),
    (2, 'ShopSubCategory', '0'),
    (3, 'Top10', '0'),
    (4, 'SpecialShop', '0'),
    (5, 'Poster', '0');

INSERT INTO state (id, title) VALUES
    (1, 'تهران'),
    (2, 'خراسان رضوی'),
    (3, 'اصفهان'),
    (4, 'فارس'),
    (5, 'آذربایجان شرقی');

-- Cities follow the area codes of Common.cityPrefix: city 2 lies in 071's area, the others in 034's.
-- shop_count is refreshed from the server at start-up (ActivitySplash, insertCity);
-- getActiveCities lists only cities with a count above 0.
INSERT INTO city (id, title, shop_count) VALUES
    (1, 'کرمان', 12),
    (2, 'شیراز', 7),
    (3, 'رفسنجان', 5),
    (4, 'سیرجان', 3),
    (5, 'بم', 0);

-- getCategories and getSubCategories keep only rows whose state is 'Active'.
INSERT INTO categories (id, title, photo, updated_at, state) VALUES
    (1, 'رستوران و کافی شاپ', 'category_1', '2016-05-01 10:00:00', 'Active'),
    (2, 'پوشاک', 'category_2', '2016-05-01 10:00:00', 'Active'),
    (3, 'پزشکی و سلامت', 'category_3', '2016-05-01 10:00:00', 'Active'),
    (4, 'خودرو', 'category_4', '2016-05-01 10:00:00', 'Active'),
    (5, 'لوازم خانگی', 'category_5', '2016-05-01 10:00:00', 'Inactive');

INSERT INTO subcategories (id, name, shop_category_id, updated_at, state) VALUES
    (1, 'رستوران', 1, '2016-05-01 10:00:00', 'Active'),
    (2, 'فست فود', 1, '2016-05-01 10:00:00', 'Active'),
    (3, 'کافی شاپ', 1, '2016-05-01 10:00:00', 'Active'),
    (4, 'پوشاک مردانه', 2, '2016-05-01 10:00:00', 'Active'),
    (5, 'پوشاک زنانه', 2, '2016-05-01 10:00:00', 'Active'),
    (6, 'داروخانه', 3, '2016-05-01 10:00:00', 'Active'),
    (7, 'دندانپزشکی', 3, '2016-05-01 10:00:00', 'Active'),
    (8, 'آزمایشگاه', 3, '2016-05-01 10:00:00', 'Inactive'),
    (9, 'تعمیرگاه', 4, '2016-05-01 10:00:00', 'Active'),
    (10, 'لوازم یدکی', 4, '2016-05-01 10:00:00', 'Active');

COMMIT;
