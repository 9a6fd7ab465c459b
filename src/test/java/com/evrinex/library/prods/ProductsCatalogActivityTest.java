package com.evrinex.library.prods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrinex.library.AppTestRunner;
import com.evrinex.library.BrowserActivity;
import com.evrinex.library.R;
import com.evrinex.library.ScreensFixture;
import com.evrinex.library.ToolActivity;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.NavigationHelper;
import com.evrinex.library.util.parsedObjects.UserDetails;
import com.evrinex.model.manifest.ModelBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The catalog against the backend stand-in, opened from the drawer (or the tool) as the app opens it.
 */
@RunWith(AppTestRunner.class)
public class ProductsCatalogActivityTest {

    private ScreensFixture fixture;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        fixture = new ScreensFixture();
        CategoryListAdapter.categories = new ArrayList<ProductCategory>();
        AppState.sessionsByKey.clear();
        AppState.setProducts(null);
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ProductsCatalogActivity.PAGE_SIZE = ProductsCatalogActivity.pageSize;
        fixture.stop();
    }

    /** Opens the catalog the way the drawer (entry 3) or the tool starts it. */
    private ProductsCatalogActivity open(String source) throws Exception {
        Intent intent;
        if (source == null) {
            NavigationHelper.handleNavigationItem(home, null, 0, 3, 3);
            intent = shadowOf(home).getNextStartedActivity();
        } else {
            intent = new Intent(home, ProductsCatalogActivity.class).putExtra("source", source);
        }
        final ProductsCatalogActivity catalog = Robolectric.buildActivity(ProductsCatalogActivity.class, intent).setup().get();
        ScreensFixture.waitFor(() -> rootCategories(catalog).size() > 0 && !catalog.productsAdapter.pagingState.loading);
        return catalog;
    }

    private static List<String> rootCategories(ProductsCatalogActivity catalog) {
        List<String> names = new ArrayList<String>();
        for (ProductCategory category : CategoryListAdapter.categories) {
            names.add(category.getName());
        }
        return names;
    }

    private static List<String> shown(ProductsCatalogActivity catalog) {
        List<String> names = new ArrayList<String>();
        for (ModelBase product : catalog.productsAdapter.getProducts()) {
            names.add(product.getModelName());
        }
        return names;
    }

    /** Names of the products the server lists for the category, from offset on. */
    private List<String> served(String category, int offset, int limit) throws Exception {
        JSONArray items = fixture.get("catalog/products?cat=" + category + "&offset=" + offset + "&limit=" + limit, null)
                .getJSONArray("items");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            names.add(items.getJSONObject(i).getString("name"));
        }
        return names;
    }

    private static View row(ProductsCatalogActivity catalog, int position) {
        ListView list = catalog.productsList;
        return list.getAdapter().getView(position, null, list);
    }

    private ProductsCatalogActivity inCategory(String source, String name) throws Exception {
        final ProductsCatalogActivity catalog = open(source);
        int position = rootCategories(catalog).indexOf(name);
        catalog.rootCategoryList.performItemClick(null, position, position);
        ScreensFixture.waitFor(() -> !catalog.productsAdapter.pagingState.loading && catalog.productsAdapter.getCount() > 0);
        return catalog;
    }

    @Test
    public void browsesACategoryPageByPage() throws Exception {
        ProductsCatalogActivity.PAGE_SIZE = 2;
        final ProductsCatalogActivity catalog = inCategory(null, "Living room");
        // the first page fits on the screen, so the list's end is in view and the next page follows
        final List<String> all = served("c1", 0, 100);
        assertTrue(all.size() > 2);
        ScreensFixture.waitFor(() -> shown(catalog).size() == all.size());
        assertEquals(all, shown(catalog));
    }

    @Test
    public void aProductRowOpensItsBrandSite() throws Exception {
        ProductsCatalogActivity catalog = inCategory(null, "Living room");
        View row = row(catalog, 0);
        ModelBase product = catalog.productsAdapter.getProducts().get(0);
        assertEquals(product.getModelName(), ((TextView) row.findViewById(R.id.productsCatalogTitle)).getText().toString());

        row.findViewById(R.id.productsCatalogVendorDetails).performClick();
        Intent site = shadowOf(catalog).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), site.getComponent().getClassName());
        assertEquals(product.getDefaultSection(), site.getStringExtra("site"));
        assertEquals(product.getModelId(), site.getStringExtra("product_id"));
    }

    @Test
    public void wishlistIsCreatedWithTheProductAndAnEmptyNameRefused() throws Exception {
        UserDetails user = fixture.signIn("anna@example.com", "anna123");
        ProductsCatalogActivity catalog = inCategory(null, "Living room");
        int lists = fixture.get("catalog/wishlists?uid=" + user.getUserId(), null).getJSONArray("wishlists").length();
        ModelBase product = catalog.productsAdapter.getProducts().get(1);

        // the heart lists the wishlists and "add new" last
        View heart = row(catalog, 1).findViewById(R.id.wishlistHeart);
        heart.performClick();
        ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.PopUpViewList);
        int addNew = choices.getAdapter().getCount() - 1;
        choices.performItemClick(null, addNew, addNew);
        PopupWindow nameDialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView name = (TextView) nameDialog.getContentView().findViewById(R.id.otherPopUpET);
        View done = nameDialog.getContentView().findViewById(R.id.otherPopUpDoneBtn);

        name.setText("  ");
        done.performClick();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals(catalog.getString(R.string.add_empty_wishlist), toast.getText().toString());
        assertTrue(nameDialog.isShowing());

        name.setText("Sofa corner");
        done.performClick();
        ScreensFixture.waitFor(() -> {
            try {
                return fixture.get("catalog/wishlists?uid=" + user.getUserId(), null).getJSONArray("wishlists").length() == lists + 1;
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject created = null;
        JSONArray served = fixture.get("catalog/wishlists?uid=" + user.getUserId(), null).getJSONArray("wishlists");
        for (int i = 0; i < served.length(); i++) {
            if ("Sofa corner".equals(served.getJSONObject(i).getString("name"))) {
                created = served.getJSONObject(i);
            }
        }
        assertEquals(product.getModelId(), created.getJSONArray("items").getJSONObject(0).getString("id"));
        ScreensFixture.waitFor(() -> !user.getWishlists().get(user.getWishlists().size() - 1).getId().startsWith("newWishlistAdded_"));
    }

    @Test
    public void aPickedProductGoesBackToTheTool() throws Exception {
        ProductsCatalogActivity catalog = inCategory("product catalog source tool", "Living room");
        ModelBase product = catalog.productsAdapter.getProducts().get(0);
        catalog.productsList.performItemClick(row(catalog, 0), 0, 0);

        assertEquals(product, AppState.getSession());
        assertTrue(ToolActivity.inputBlocked);
        assertTrue(catalog.isFinishing());
    }
}
