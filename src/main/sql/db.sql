-- Sample recipe database bundled as assets/db.sqlite.
-- Build: sqlite3 db.sqlite < src/main/sql/db.sql
-- Every table and column the app reads (see the database package). All data here is invented.
-- Image URLs point at the recipes server stand-in (stubs/server): http://recipes-server.example/img/...
-- The JSON image columns are first written as a base name and turned into JSON at the end of this file.

PRAGMA user_version = 1;

CREATE TABLE category (
  id INTEGER PRIMARY KEY, name TEXT NOT NULL, cover_data TEXT, description TEXT,
  featured INTEGER DEFAULT 0, quantity_new INTEGER DEFAULT 0, "order" INTEGER DEFAULT 0);

CREATE TABLE chef (
  id INTEGER PRIMARY KEY, name TEXT NOT NULL, cover_data TEXT, hero_image_data TEXT, info TEXT,
  twitter TEXT, facebook TEXT, instagram TEXT, googleplus TEXT, site_url TEXT, "order" INTEGER DEFAULT 0);

CREATE TABLE recipe (
  id INTEGER PRIMARY KEY, category_id INTEGER NOT NULL, chef_id INTEGER NOT NULL,
  is_active INTEGER DEFAULT 1, quick_meal INTEGER DEFAULT 0, gluten_based INTEGER DEFAULT 0,
  nut_based INTEGER DEFAULT 0, "new" INTEGER DEFAULT 0, featured INTEGER DEFAULT 0,
  makes_or_serves INTEGER DEFAULT 1, image_position INTEGER DEFAULT 0, prep_time INTEGER DEFAULT 0,
  cook_time INTEGER DEFAULT 0, quantity_min REAL DEFAULT 0, quantity_max REAL DEFAULT 0,
  title TEXT NOT NULL, cover TEXT, cover_data TEXT, final_word TEXT,
  date_created TEXT NOT NULL,            -- 'YYYY-MM-DD'; "new" for 14 days
  description TEXT, chef_notes TEXT, pic_credit TEXT, allergy_tag TEXT, sharing_copy TEXT);

CREATE TABLE step (
  id INTEGER PRIMARY KEY, recipe_id INTEGER NOT NULL,
  recipe_linked_id TEXT NOT NULL DEFAULT '',   -- '' = no linked recipe
  "order" INTEGER DEFAULT 0, group_title TEXT,
  description TEXT NOT NULL, ingredients TEXT NOT NULL DEFAULT '', ingredients_metric TEXT);

CREATE TABLE unit (id INTEGER PRIMARY KEY, name TEXT, name_plural TEXT);

CREATE TABLE aisle (id INTEGER PRIMARY KEY, name TEXT NOT NULL);

CREATE TABLE ingredient (
  id INTEGER PRIMARY KEY, aisle_id INTEGER NOT NULL, "order" INTEGER DEFAULT 0,
  name TEXT NOT NULL, name_plural TEXT NOT NULL, addable INTEGER DEFAULT 1, searchable INTEGER DEFAULT 1);

CREATE TABLE ingredientrecipe (
  id INTEGER PRIMARY KEY, recipe_id INTEGER NOT NULL, ingredient_id INTEGER NOT NULL,
  unit_id INTEGER DEFAULT 0,             -- 0 = no unit
  unit_metric_id INTEGER DEFAULT 0, "order" INTEGER DEFAULT 0,
  quantity REAL DEFAULT 0, quantity_max REAL DEFAULT 0,
  quantity_metric REAL DEFAULT 0, quantity_metric_max REAL DEFAULT 0,
  description TEXT NOT NULL DEFAULT '', attribute TEXT NOT NULL DEFAULT '',
  hide_description_shopping_list INTEGER DEFAULT 0);

CREATE TABLE faq (id INTEGER PRIMARY KEY, question TEXT, answer TEXT, "order" INTEGER DEFAULT 0);

CREATE TABLE testimonial (
  id INTEGER PRIMARY KEY, author TEXT, title TEXT, cover_data TEXT, cover2_data TEXT, description TEXT);

-- Categories. 16 and 18 are never shown by the app; no category uses id 0 (the "Contributors" row).
-- cover_data: base name for now.
INSERT INTO category (id, name, cover_data, description, featured, "order") VALUES
 (1,  'Hearty Breakfasts', 'cat_breakfast', 'Slow mornings and quick starts.', 1, 1),
 (2,  'Soups & Stews',     'cat_soup',      'One pot, many bowls.',            0, 2),
 (3,  'Pasta Dishes',      'cat_pasta',     'Noodles with bright sauces.',     0, 3),
 (4,  'Fresh Salads',      'cat_salad',     'Crisp, colourful plates.',        0, 4),
 (5,  'Veggie Burgers',    'cat_burger',    'Patties for the grill or pan.',   0, 5),
 (6,  'Baked Desserts',    'cat_dessert',   'Sweet things from the oven.',     0, 6),
 (16, 'Test Kitchen',      'cat_test',      'Hidden by the app.',              0, 7),
 (18, 'Archive',           'cat_archive',   'Hidden by the app.',              0, 8);

-- Chefs ("order": Ben first, then Maya, then Lena). cover_data / hero_image_data: base name for now.
INSERT INTO chef (id, name, cover_data, hero_image_data, info, twitter, facebook, instagram, googleplus, site_url, "order") VALUES
 (1, 'Maya Torres', 'chef_maya', 'chef_maya',
  '<p>Maya cooks simple, bright food from whatever the market has that week.</p><p>She loves oats in every form.</p>',
  '@mayacooks', 'https://www.facebook.com/mayacooks.example', 'https://instagram.com/mayacooks.example',
  'https://plus.google.com/+MayaCooksExample', 'https://example.org/maya', 2),
 (2, 'Ben Okafor', 'chef_ben', 'chef_ben',
  '<p>Ben ran a soup stall for ten years and still thinks every meal should start with a pot.</p>',
  '@benspot', 'https://www.facebook.com/benspot.example', '',
  'https://plus.google.com/+BenSpotExample', 'https://example.org/ben', 1),
 (3, 'Lena Fischer', 'chef_lena', NULL,
  '<p>Lena writes about salads that keep you full.</p>',
  '', '', '', '', 'https://example.org/lena', 3);

-- Recipes. Visible: 1-12. 13 is in category 16 and 14 in category 18 (hidden everywhere except by id).
-- Recent ("new" badge): 2, 8, 11 (dates computed at build time). Quick: 1, 4, 7, 8, 9.
-- Nut-based: 5, 8, 12. Gluten-based: 2, 6, 10, 14. makes_or_serves: 1 = Serves, 0 = Makes.
-- cover is the medium image URL; cover_data is derived from it at the end of the file.
INSERT INTO recipe (id, category_id, chef_id, quick_meal, gluten_based, nut_based, makes_or_serves, prep_time, cook_time,
                    quantity_min, quantity_max, title, cover, final_word, date_created, description, chef_notes) VALUES
 (1, 1, 1, 1, 0, 0, 1, 10, 5, 2, 0, 'Spiced Oat Porridge',
  'http://recipes-server.example/img/oat_porridge_m.jpg', '', '2015-03-12',
  '<p>Creamy oats with cinnamon and sliced banana. Ready before the kettle cools.</p>',
  'Stir in a spoon of ~cold~ water if it gets too thick.'),
 (2, 1, 1, 0, 1, 0, 0, 15, 20, 10, 12, 'Whole-Wheat Blueberry Pancakes',
  'http://recipes-server.example/img/blueberry_pancakes_m.jpg', 'pancakes', date('now', '-3 days'),
  '<p>Fluffy pancakes with berries folded in.</p><p>No eggs, no fuss.</p>', NULL),
 (3, 2, 2, 0, 0, 0, 1, 15, 35, 4, 6, 'Red Lentil Stew',
  'http://recipes-server.example/img/lentil_stew_m.jpg', '', '2015-04-02',
  '<p>A golden stew of red lentils, onion and cumin.</p>',
  'Keeps ~4 days~ in the fridge.
It thickens as it sits, so thin it with a little broth.'),
 (4, 2, 2, 1, 0, 0, 1, 10, 15, 4, 0, 'Smoky Black Bean Soup',
  'http://recipes-server.example/img/black_bean_soup_m.jpg', '', '2015-05-20',
  '<p>Pantry beans turned into a smoky soup in under half an hour.</p>', NULL),
 (5, 2, 2, 0, 0, 1, 1, 20, 25, 4, 0, 'Creamy Cashew Corn Chowder',
  'http://recipes-server.example/img/corn_chowder_m.jpg', '', '2015-06-15',
  '<p>Sweet corn in a silky cashew broth.</p>', NULL),
 (6, 3, 1, 0, 1, 0, 1, 10, 15, 4, 0, 'Penne with Roasted Pepper Sauce',
  'http://recipes-server.example/img/penne_pepper_m.jpg', '', '2015-07-01',
  '<p>Whole-wheat penne tossed in a smoky red pepper sauce.</p>',
  'Save a cup of the ~pasta water~ to loosen the sauce.'),
 (7, 3, 1, 1, 0, 0, 0, 10, 0, 2, 0, 'Roasted Red Pepper Sauce',
  'http://recipes-server.example/img/pepper_sauce_m.jpg', 'cups', '2015-06-30',
  '<p>A blender sauce for pasta, grains or greens.</p>', NULL),
 (8, 4, 3, 1, 0, 1, 1, 15, 0, 2, 4, 'Crunchy Kale Salad with Walnuts',
  'http://recipes-server.example/img/kale_salad_m.jpg', '', date('now', '-2 days'),
  '<p>Massaged kale, toasted walnuts and a lemon dressing.</p>', NULL),
 (9, 4, 3, 1, 0, 0, 1, 10, 0, 4, 0, 'Lemony Chickpea Salad',
  'http://recipes-server.example/img/chickpea_salad_m.jpg', '', '2015-08-10',
  '<p>Chickpeas, herbs and lemon: lunch in ten minutes.</p>', NULL),
 (10, 5, 2, 0, 1, 0, 0, 25, 20, 6, 0, 'Mushroom Lentil Burgers',
  'http://recipes-server.example/img/mushroom_burger_m.jpg', 'burgers', '2015-09-05',
  '<p>Hearty patties that hold together on the pan.</p>',
  'Chill the mix for ~30 minutes~ before shaping.'),
 (11, 5, 2, 0, 0, 0, 0, 20, 30, 8, 0, 'Sweet Potato Black Bean Burgers',
  'http://recipes-server.example/img/sweet_potato_burger_m.jpg', 'burgers', date('now', '-1 day'),
  '<p>Sweet, smoky and gluten-free.</p>', NULL),
 (12, 6, 1, 0, 0, 1, 0, 15, 12, 16, 0, 'Almond Date Cookies',
  'http://recipes-server.example/img/almond_cookies_m.jpg', 'cookies', '2015-10-12',
  '<p>Chewy cookies sweetened only with dates.</p>', NULL),
 (13, 16, 1, 0, 0, 0, 0, 10, 25, 9, 0, 'Test Kitchen Oat Bars',
  'http://recipes-server.example/img/oat_bars_m.jpg', 'bars', '2015-11-01',
  '<p>A draft recipe kept out of the app.</p>', NULL),
 (14, 18, 3, 0, 1, 0, 0, 20, 50, 1, 0, 'Holiday Spice Loaf',
  'http://recipes-server.example/img/spice_loaf_m.jpg', 'loaf', '2014-12-20',
  '<p>An archived seasonal loaf.</p>', NULL);

UPDATE recipe SET sharing_copy = 'Cooking ' || title || ' tonight!', pic_credit = 'Photo: sample', allergy_tag = '';

-- Steps. Ingredient lines: "quantity | name > comment" (a space before | and >). Step 61 links recipe 7.
INSERT INTO step (id, recipe_id, recipe_linked_id, "order", description, ingredients) VALUES
 (11, 1, '', 1, 'Bring the water and cinnamon to a boil.', '2 cups | water
1 tsp | cinnamon'),
 (12, 1, '', 2, 'Stir in the oats and simmer for ~5 minutes~. Top with banana.', '1 cup | rolled oats
1 | banana > sliced'),
 (21, 2, '', 1, 'Whisk the flour with the water and maple syrup.', '2 cups | whole-wheat flour
1 1/2 cups | water
2 tbsp | maple syrup'),
 (22, 2, '', 2, 'Fold in the blueberries and cook small rounds on a hot pan.', '1 cup | blueberries'),
 (31, 3, '', 1, 'Soften the onion and garlic in a splash of broth.', '1 cup | onion > chopped
2 cloves | garlic > minced'),
 (32, 3, '', 2, 'Add lentils, cumin and the rest of the broth.
Simmer until the lentils fall apart.', '1 cup | red lentils > rinsed
1 tsp | ground cumin
4 cups | vegetable broth'),
 (41, 4, '', 1, 'Cook the onion until soft.', '1/2 cup | onion > chopped'),
 (42, 4, '', 2, 'Add beans, broth and paprika; simmer ~10 minutes~ and blend half.', '2 cans | black beans > drained
3 cups | vegetable broth
1 tsp | smoked paprika'),
 (51, 5, '', 1, 'Blend the cashews with the broth until smooth.', '1/2 cup | cashews > soaked
3 cups | vegetable broth'),
 (52, 5, '', 2, 'Warm with the corn and season with salt.', '3 cups | corn kernels
salt > to taste'),
 (61, 6, '7', 1, 'Make the Roasted Red Pepper Sauce.', ''),
 (62, 6, '', 2, 'Cook the penne, drain and toss with the sauce.', '12 oz | whole-wheat penne'),
 (71, 7, '', 1, 'Roast the peppers and garlic until blistered.', '3 | red bell peppers
2 cloves | garlic'),
 (72, 7, '', 2, 'Blend with lemon juice until smooth.', '1 | lemon > juiced'),
 (81, 8, '', 1, 'Massage the kale with lemon juice until it softens.', '1 bunch | kale > stems removed
1 | lemon > juiced'),
 (82, 8, '', 2, 'Scatter the ~toasted~ walnuts on top.', '1/2 cup | walnuts > toasted'),
 (91, 9, '', 1, 'Mix everything in a bowl and let it sit for a few minutes.', '2 cans | chickpeas > drained
1 | lemon > juiced
1 | red bell pepper > diced'),
 (101, 10, '', 1, 'Cook the mushrooms and onion until dry.', '2 cups | mushrooms > chopped
1 - 2 | small onions > chopped'),
 (102, 10, '', 2, 'Mash with lentils and breadcrumbs, shape and pan-fry.', '1 1/2 cups | red lentils > cooked
1/2 cup | whole-wheat breadcrumbs'),
 (111, 11, '', 1, 'Bake the sweet potatoes until soft.', '2 | sweet potatoes'),
 (112, 11, '', 2, 'Mash with beans, oats and cumin; shape and bake.', '1 can | black beans > drained
1 cup | rolled oats
1 tsp | ground cumin'),
 (121, 12, '', 1, 'Pulse the almonds and dates into a dough.', '1 cup | almonds
1 cup | dates > pitted'),
 (122, 12, '', 2, 'Roll into balls, flatten and bake ~12 minutes~.', ''),
 (131, 13, '', 1, 'Press the oat mix into a tin and bake.', '2 cups | rolled oats');

INSERT INTO unit (id, name, name_plural) VALUES
 (1, 'cup', 'cups'), (2, 'tablespoon', 'tablespoons'), (3, 'teaspoon', 'teaspoons'),
 (4, 'can', 'cans'), (5, 'clove', 'cloves'), (6, 'ounce', 'ounces'), (7, 'bunch', 'bunches');

INSERT INTO aisle (id, name) VALUES
 (1, 'Produce'), (2, 'Grains & Pasta'), (3, 'Spices'), (4, 'Canned Goods'), (5, 'Nuts & Seeds'), (6, 'Baking');

-- Ingredients. Water and salt cannot go on the shopping list and are not searchable.
INSERT INTO ingredient (id, aisle_id, "order", name, name_plural, addable, searchable) VALUES
 (1, 1, 1, 'onion', 'onions', 1, 1),
 (2, 1, 2, 'garlic', 'garlic', 1, 1),
 (3, 2, 3, 'rolled oats', 'rolled oats', 1, 1),
 (4, 1, 4, 'water', 'water', 0, 0),
 (5, 3, 5, 'salt', 'salt', 0, 0),
 (6, 2, 6, 'red lentils', 'red lentils', 1, 1),
 (7, 4, 7, 'black beans', 'black beans', 1, 1),
 (8, 5, 8, 'cashew', 'cashews', 1, 1),
 (9, 1, 9, 'corn kernels', 'corn kernels', 1, 1),
 (10, 2, 10, 'whole-wheat penne', 'whole-wheat penne', 1, 1),
 (11, 1, 11, 'red bell pepper', 'red bell peppers', 1, 1),
 (12, 1, 12, 'kale', 'kale', 1, 1),
 (13, 5, 13, 'walnut', 'walnuts', 1, 1),
 (14, 4, 14, 'chickpeas', 'chickpeas', 1, 1),
 (15, 1, 15, 'lemon', 'lemons', 1, 1),
 (16, 6, 16, 'whole-wheat flour', 'whole-wheat flour', 1, 1),
 (17, 1, 17, 'blueberry', 'blueberries', 1, 1),
 (18, 5, 18, 'almond', 'almonds', 1, 1),
 (19, 1, 19, 'date', 'dates', 1, 1),
 (20, 1, 20, 'sweet potato', 'sweet potatoes', 1, 1),
 (21, 1, 21, 'mushroom', 'mushrooms', 1, 1),
 (22, 3, 22, 'ground cumin', 'ground cumin', 1, 1),
 (23, 3, 23, 'cinnamon', 'cinnamon', 1, 1),
 (24, 1, 24, 'banana', 'bananas', 1, 1),
 (25, 4, 25, 'vegetable broth', 'vegetable broth', 1, 1),
 (26, 3, 26, 'smoked paprika', 'smoked paprika', 1, 1),
 (27, 6, 27, 'whole-wheat breadcrumbs', 'whole-wheat breadcrumbs', 1, 1),
 (28, 6, 28, 'maple syrup', 'maple syrup', 1, 1);

-- Recipe ingredient lines (id = recipe id * 10 + line; unit 0 = none).
-- "1 cup chopped onion" (31) and "1/2 cup chopped onion" (41) merge on the shopping list (1 1/2 cups).
INSERT INTO ingredientrecipe (id, recipe_id, ingredient_id, unit_id, "order", quantity, quantity_max, description, attribute, hide_description_shopping_list) VALUES
 (11, 1, 3, 1, 1, 1, 0, '', '', 0),
 (12, 1, 4, 1, 2, 2, 0, '', '', 0),
 (13, 1, 23, 3, 3, 1, 0, '', '', 0),
 (14, 1, 24, 0, 4, 1, 0, 'sliced', 'ripe', 1),
 (21, 2, 16, 1, 1, 2, 0, '', '', 0),
 (22, 2, 4, 1, 2, 1.5, 0, '', '', 0),
 (23, 2, 28, 2, 3, 2, 0, '', '', 0),
 (24, 2, 17, 1, 4, 1, 0, 'fresh or frozen', '', 0),
 (31, 3, 1, 1, 1, 1, 0, '', 'chopped', 0),
 (32, 3, 2, 5, 2, 2, 0, 'minced', '', 1),
 (33, 3, 6, 1, 3, 1, 0, 'rinsed', '', 1),
 (34, 3, 22, 3, 4, 1, 0, '', '', 0),
 (35, 3, 25, 1, 5, 4, 0, 'low sodium', '', 0),
 (41, 4, 1, 1, 1, 0.5, 0, '', 'chopped', 0),
 (42, 4, 7, 4, 2, 2, 0, 'drained and rinsed', '', 1),
 (43, 4, 25, 1, 3, 3, 0, 'low sodium', '', 0),
 (44, 4, 26, 3, 4, 1, 0, '', '', 0),
 (51, 5, 8, 1, 1, 0.5, 0, 'soaked', 'raw', 1),
 (52, 5, 25, 1, 2, 3, 0, '', '', 0),
 (53, 5, 9, 1, 3, 3, 0, 'fresh or frozen', '', 0),
 (54, 5, 5, 0, 4, 0, 0, 'to taste', '', 0),
 (61, 6, 10, 6, 1, 12, 0, '', '', 0),
 (71, 7, 11, 0, 1, 3, 0, '', '', 0),
 (72, 7, 2, 5, 2, 2, 0, '', '', 0),
 (73, 7, 15, 0, 3, 1, 0, 'juiced', '', 1),
 (81, 8, 12, 7, 1, 1, 0, 'stems removed', '', 1),
 (82, 8, 15, 0, 2, 1, 0, 'juiced', '', 1),
 (83, 8, 13, 1, 3, 0.5, 0, '', 'toasted', 0),
 (91, 9, 14, 4, 1, 2, 0, 'drained', '', 1),
 (92, 9, 15, 0, 2, 1, 0, 'juiced', '', 1),
 (93, 9, 11, 0, 3, 1, 0, '', 'diced', 0),
 (101, 10, 21, 1, 1, 2, 0, '', 'chopped', 0),
 (102, 10, 1, 0, 2, 1, 2, '', 'small', 0),
 (103, 10, 6, 1, 3, 1.5, 0, 'cooked', '', 0),
 (104, 10, 27, 1, 4, 0.5, 0, '', '', 0),
 (111, 11, 20, 0, 1, 2, 0, '', 'medium', 0),
 (112, 11, 7, 4, 2, 1, 0, 'drained', '', 1),
 (113, 11, 3, 1, 3, 1, 0, '', '', 0),
 (114, 11, 22, 3, 4, 1, 0, '', '', 0),
 (121, 12, 18, 1, 1, 1, 0, '', '', 0),
 (122, 12, 19, 1, 2, 1, 0, 'pitted', '', 1),
 (131, 13, 3, 1, 1, 2, 0, '', '', 0),
 (141, 14, 16, 1, 1, 2, 0, '', '', 0);

-- FAQ rows are inserted out of "order" on purpose.
INSERT INTO faq (id, question, answer, "order") VALUES
 (1, 'Where do I get my protein?', '<p>Beans, lentils, whole grains and greens all carry protein. Eat a variety and you will have plenty.</p>', 3),
 (2, 'What is a whole-food, plant-based diet?', '<p>Meals built from <b>vegetables, fruits, whole grains and legumes</b>, with little oil and few processed foods.</p>', 1),
 (3, 'Can I cook without oil?', '<p>Yes. Sauté in a splash of water or broth and <span style="color:#888888;">stir often</span>.</p>', 4),
 (4, 'How do I start?', '<p>Pick three recipes you like and cook them this week. Add one new dish each week after that.</p>', 2);

-- Success stories (newest id shown first). cover_data / cover2_data: base names for now.
INSERT INTO testimonial (id, author, title, cover_data, cover2_data, description) VALUES
 (1, 'Priya N.', 'Running again at fifty', 'story_priya', 'story_priya',
  '<p>Six months of lentils and greens later, I finished my first 10K.</p>'),
 (2, 'Tom and Ada R.', 'Cooking together', 'story_tom_ada', 'story_tom_ada',
  '<p>We started with one soup a week. Now the whole family cooks on Sundays.</p>'),
 (3, 'Jonas K.', 'Lighter and full of energy', 'story_jonas', 'story_jonas',
  '<p>I never feel hungry, and my afternoon slump is <b>gone</b>.</p>');

-- Image JSON: {"small","medium","large"}, a different file name per size.
UPDATE recipe SET cover_data = json_object(
  'small', replace(cover, '_m.jpg', '_s.jpg'), 'medium', cover, 'large', replace(cover, '_m.jpg', '_l.jpg'));
UPDATE category SET cover_data = json_object(
  'small',  'http://recipes-server.example/img/' || cover_data || '_s.jpg',
  'medium', 'http://recipes-server.example/img/' || cover_data || '_m.jpg',
  'large',  'http://recipes-server.example/img/' || cover_data || '_l.jpg');
UPDATE chef SET hero_image_data = json_object(
  'hero_image_small',  'http://recipes-server.example/img/' || hero_image_data || '_hero_s.jpg',
  'hero_image_medium', 'http://recipes-server.example/img/' || hero_image_data || '_hero_m.jpg',
  'hero_image_large',  'http://recipes-server.example/img/' || hero_image_data || '_hero_l.jpg')
  WHERE hero_image_data IS NOT NULL;
UPDATE chef SET cover_data = json_object(
  'small',  'http://recipes-server.example/img/' || cover_data || '_s.jpg',
  'medium', 'http://recipes-server.example/img/' || cover_data || '_m.jpg',
  'large',  'http://recipes-server.example/img/' || cover_data || '_l.jpg');
UPDATE testimonial SET
  cover_data = json_object(
    'small',  'http://recipes-server.example/img/' || cover_data || '_s.jpg',
    'medium', 'http://recipes-server.example/img/' || cover_data || '_m.jpg',
    'large',  'http://recipes-server.example/img/' || cover_data || '_l.jpg'),
  cover2_data = json_object(
    'small',  'http://recipes-server.example/img/' || cover2_data || '_alt_s.jpg',
    'medium', 'http://recipes-server.example/img/' || cover2_data || '_alt_m.jpg',
    'large',  'http://recipes-server.example/img/' || cover2_data || '_alt_l.jpg');
