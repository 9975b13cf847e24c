package com.next.free.ui.vpn;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.next.free.ui.vpn.exclusion.ExcludedAppsFragment;
import com.next.free.ui.vpn.faq.FaqFragment;
import com.next.free.ui.vpn.home.HomeFragment;
import com.next.free.ui.vpn.web.WebViewFragment;
import com.next.free.util.RemoteConfig;

import net.chenzo.network.vpn.free.R;

/**
 * The launcher: a drawer around the fragment container. HomeFragment stays at the bottom and
 * every other screen is added over it, so HomeFragment and its receiver stay alive underneath.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The screens shown over HomeFragment. Callers count it up before showing and down before
     * popping.
     */
    public static int backStackDepth = 0;
    public DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No manifest merger here, so the app sets up WorkManager itself.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(getApplicationContext(), new Configuration.Builder().build());
        }
        setContentView(R.layout.main);
        drawer = findViewById(R.id.drawer);

        findViewById(R.id.drawer_excluded).setOnClickListener(v -> {
            backStackDepth++;
            showFragment(new ExcludedAppsFragment(), true);
        });
        findViewById(R.id.drawer_faq).setOnClickListener(v -> {
            backStackDepth++;
            showFragment(new FaqFragment(), true);
        });
        findViewById(R.id.drawer_privacy).setOnClickListener(v -> {
            // WebViewFragment counts itself.
            Bundle bundle = new Bundle();
            bundle.putString("url", RemoteConfig.getString("privacy_policy"));
            Fragment fragment = new WebViewFragment();
            fragment.setArguments(bundle);
            showFragment(fragment, true);
        });

        if (savedInstanceState == null) {
            backStackDepth = 0;
            SharedPreferences timers = getSharedPreferences("timers", MODE_PRIVATE);
            timers.edit().putInt("open_counts", timers.getInt("open_counts", 0) + 1).apply();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new HomeFragment()).commit();
        }
    }

    /**
     * Adds the fragment over the current one and onto the back stack. HomeFragment calls this from
     * its connect thread too, so the work runs on the UI thread.
     */
    public void showFragment(Fragment fragment, boolean animate) {
        runOnUiThread(() -> {
            drawer.closeDrawers();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animate) {
                transaction.setCustomAnimations(android.R.anim.fade_in, 0, 0, android.R.anim.fade_out);
            }
            transaction.add(R.id.container, fragment).addToBackStack(null).commit();
        });
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (backStackDepth > 0) {
            backStackDepth--;
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
