package com.evrinex.library.myhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrinex.library.AppTestRunner;
import com.evrinex.library.R;
import com.evrinex.library.ScreensFixture;
import com.evrinex.library.professionals.ProfessionalPageActivity;
import com.evrinex.library.professionals.ProfessionalsIndexActivity;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.NavigationHelper;
import com.evrinex.library.util.parsedObjects.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Profiles and professionals against the backend stand-in, opened from the drawer as the app opens them.
 */
@RunWith(AppTestRunner.class)
public class ProfilesTest {

    private ScreensFixture fixture;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        fixture = new ScreensFixture();
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** Starts the next activity the screen asked for. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The adapter of the first list or grid under view showing items of the given adapter type. */
    private static Adapter shownAdapter(View view, Class<?> type) {
        if (view instanceof AbsListView && type.isInstance(((AbsListView) view).getAdapter())) {
            return ((AbsListView) view).getAdapter();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Adapter found = shownAdapter(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ProfilePageActivity loaded(ProfilePageActivity profile) throws Exception {
        ScreensFixture.waitFor(() -> profile.userDetails != null);
        return profile;
    }

    private List<String> served(String path, String key, String field) throws Exception {
        JSONArray array = fixture.api(path, null).getJSONArray(key);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getJSONObject(i).getString(field));
        }
        return values;
    }

    @Test
    public void myProfileShowsMyDesignsAndFollowers() throws Exception {
        fixture.signIn("anna@example.com", "anna123");
        NavigationHelper.handleNavigationItem(home, null, -1, 0, 0);
        final ProfilePageActivity profile = loaded(next(home, ProfilePageActivity.class));
        View page = profile.viewPager;
        assertEquals("Anna Berg", ((TextView) profile.findViewById(R.id.profileName)).getText().toString());

        ScreensFixture.waitFor(() -> shownAdapter(page, MyDesignsAdapter.class) != null);
        Adapter designs = shownAdapter(page, MyDesignsAdapter.class);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < designs.getCount(); i++) {
            ids.add(((Item) designs.getItem(i)).getItemID());
        }
        assertEquals(served("my_profile?s=" + com.evrinex.library.util.AppState2.defaultId, "designs", "id"), ids);

        profile.viewPager.setCurrentItem(ProfilePageActivity.TAB_FOLLOWERS, false);
        ScreensFixture.waitFor(() -> shownAdapter(page, FollowersAdapter.class) != null
                && shownAdapter(page, FollowersAdapter.class).getCount() > 0);
        Adapter followers = shownAdapter(page, FollowersAdapter.class);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < followers.getCount(); i++) {
            names.add(((MyHomeItem) followers.getItem(i)).homeId);
        }
        assertEquals(served("followers?id=u1", "users", "uname"), names);
    }

    @Test
    public void followingAUserFromTheirProfileReachesTheServer() throws Exception {
        fixture.signIn("anna@example.com", "anna123");
        Intent intent = new Intent(home, ProfilePageActivity.class)
                .putExtra(home.getPackageName() + ".current_user", "u4");
        final ProfilePageActivity profile = loaded(Robolectric.buildActivity(ProfilePageActivity.class, intent).setup().get());
        assertTrue(!served("following?id=u1", "users", "uid").contains("u4"));

        profile.findViewById(R.id.profileFollowButton).performClick();
        ScreensFixture.waitFor(() -> {
            try {
                return served("following?id=u1", "users", "uid").contains("u4");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(AppState.getUserDetails().getUserProfile().getMyFollowingsHashSet().contains("u4"));
    }

    @Test
    public void findFriendsBySearchListsTheUsersFound() throws Exception {
        fixture.signIn("anna@example.com", "anna123");
        NavigationHelper.handleNavigationItem(home, null, -1, 0, 0);
        ProfilePageActivity profile = loaded(next(home, ProfilePageActivity.class));

        profile.findViewById(R.id.profileFindFriendsButton).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.find_friends_name_or_email_txt).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.find_friends_name_or_email_et)).setText("Clara");
        search.findViewById(R.id.find_friends_name_or_email_btn).performClick();

        final ListView found = (ListView) search.findViewById(R.id.socialFriendsList);
        ScreensFixture.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        assertEquals("Clara Diaz", ((MyHomeItem) found.getAdapter().getItem(0)).homeId);
    }

    @Test
    public void professionalsIndexListsByFilterAndOpensAPage() throws Exception {
        NavigationHelper.handleNavigationItem(home, null, -1, 6, 6);
        final ProfessionalsIndexActivity index = next(home, ProfessionalsIndexActivity.class);
        final ListView list = index.getListView();
        ScreensFixture.waitFor(() -> list.getCount() == 2);
        Spinner filter = (Spinner) index.findViewById(R.id.professionalsFilter);
        ScreensFixture.waitFor(() -> filter.getCount() == 4);

        filter.setSelection(3);
        ScreensFixture.waitFor(() -> list.getCount() == 1);
        assertEquals("David Evans", list.getItemAtPosition(0));

        shadowOf(list).performItemClick(0);
        ProfessionalPageActivity page = next(index, ProfessionalPageActivity.class);
        assertEquals("David Evans", ((TextView) page.findViewById(R.id.professionalName)).getText().toString());
        assertEquals("Decorator", ((TextView) page.findViewById(R.id.professionalProfessions)).getText().toString());
    }
}
