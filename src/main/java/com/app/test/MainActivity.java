/*
 * Hosts every top-level screen in one content frame and swaps them from the navigation drawer.
 * SCREENS maps a drawer item id to a fragment class. showScreen looks the item up, replaces the
 * frame's fragment by class, then marks the item, sets the title and closes the drawer. onCreate
 * sets up the toolbar and drawer before the first showScreen call, which needs the drawer field.
 */
package com.app.test;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.app.test.ui.adult.AdultFragment;
import com.app.test.ui.anime.AnimeFragment;
import com.app.test.ui.games.GamesFragment;
import com.app.test.ui.history.HistoryFragment;
import com.app.test.ui.home.HomeFragment;
import com.app.test.ui.livetv.LiveTvFragment;
import com.app.test.ui.movies.MoviesFragment;
import com.app.test.ui.premiumize.PremiumizeFragment;
import com.app.test.ui.realdebrid.RealDebridFragment;
import com.app.test.ui.slideshow.SlideshowFragment;
import com.app.test.ui.tvshows.TvShowsFragment;
import com.google.android.material.navigation.NavigationView;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's main screen: a toolbar as the action bar, a navigation drawer listing the screens, and
 * one container that shows the screen chosen in the drawer. It opens on Home.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Drawer item id to the screen it shows. To add a screen: an item in
     * res/menu/activity_main_drawer.xml and one line here.
     */
    private static final Map<Integer, Class<? extends Fragment>> SCREENS = new HashMap<>();

    static {
        SCREENS.put(R.id.nav_home, HomeFragment.class);
        SCREENS.put(R.id.nav_slideshow, SlideshowFragment.class);
        SCREENS.put(R.id.nav_anime, AnimeFragment.class);
        SCREENS.put(R.id.nav_real_debrid, RealDebridFragment.class);
        SCREENS.put(R.id.nav_premiumize, PremiumizeFragment.class);
        SCREENS.put(R.id.nav_games, GamesFragment.class);
        SCREENS.put(R.id.nav_adult, AdultFragment.class);
        SCREENS.put(R.id.nav_live_tv, LiveTvFragment.class);
        SCREENS.put(R.id.nav_history, HistoryFragment.class);
        SCREENS.put(R.id.nav_settings, SettingsFragment.class);
        SCREENS.put(R.id.nav_movies, MoviesFragment.class);
        SCREENS.put(R.id.nav_tv_shows, TvShowsFragment.class);
    }

    /**
     * Kept so showScreen can close it after a selection.
     */
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Draws the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // The listener's return value decides whether NavigationView shows the tapped item as
        // selected; false leaves it unselected.
        navigationView.setNavigationItemSelectedListener(this::showScreen);
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the screen that was shown.
            showScreen(navigationView.getMenu().findItem(R.id.nav_home));
        }
    }

    private boolean showScreen(MenuItem item) {
        // An id with no screen returns false and changes nothing.
        Class<? extends Fragment> screen = SCREENS.get(item.getItemId());
        if (screen == null) {
            return false;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, screen, null)
                .commit();
        item.setChecked(true);
        // The action bar title follows the drawer item's title.
        setTitle(item.getTitle());
        drawer.closeDrawers();
        return true;
    }
}
