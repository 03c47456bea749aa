/*
 * Base for search screens. Subclasses supply the result fragment and the two query handlers.
 * onCreate sets the layout and installs the toolbar as the action bar. It then wires the
 * SearchView and places the subclass fragment in the container. The query listener drops repeated
 * or empty-to-empty changes before forwarding them to the subclass, and remembers submitted
 * queries so an identical change after a submit is dropped. The back icon's height is matched to
 * the toolbar's after layout and after every configuration change.
 */
package com.huawei.parentcontrol.ui.activity;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.ui.SearchViewUtils;

import huawei.android.widget.HwToolbar;

public abstract class SearchBarActivity extends AutoLockActivity {
    /**
     * Shown inside the toolbar; its height follows the toolbar's and its drawable also serves as
     * the navigation icon.
     */
    protected ImageView backIcon;
    private Fragment searchFragment;
    private SearchView searchView;
    /**
     * Null until initActionBar runs; setToolbarTitle checks for that.
     */
    protected HwToolbar toolbar2;

    /**
     * Called once in onCreate, after the search view is ready.
     */
    protected abstract Fragment createSearchFragment();

    public abstract boolean onQueryTextChange(String newText);

    public abstract boolean onQueryTextSubmit(String query);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bar);
        initActionBar();
        initSearchView();
        // Phones are locked to portrait and get display side mode. Tablets keep free rotation.
        if (!CommonUtils.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            NotchUtils.enableDisplaySideMode(this);
        }
        this.searchFragment = createSearchFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ll_search_fragment_container, this.searchFragment);
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved, instead of throwing.
        transaction.commitAllowingStateLoss();
        ParentControlLogger.logInfo("SearchBarActivity", "add fragment: " + this.searchFragment);
    }

    private void initActionBar() {
        ParentControlLogger.logDebug("SearchBarActivity", "initActionBar start");
        this.toolbar2 = (HwToolbar) findViewById(R.id.hw_toolbar_search_actionbar);
        // The drawable is mutated before its color is read. When it is a ColorDrawable and a
        // window exists, the status bar takes the same color.
        Drawable background = this.toolbar2.getBackground().mutate();
        if ((background instanceof ColorDrawable) && getWindow() != null) {
            getWindow().setStatusBarColor(((ColorDrawable) background).getColor());
        }
        setActionBar(this.toolbar2);
        this.backIcon = (ImageView) findViewById(R.id.iv_search_back);
        // Posted before the click listener and navigation icon are set. It runs after the toolbar
        // has a measured height.
        scheduleToolbarResize();
        this.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SearchBarActivity.this.onBackIconClick(view);
            }
        });
        // The navigation icon reuses the back icon's drawable, so both show the same image.
        this.toolbar2.setNavigationIcon(this.backIcon.getDrawable());
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initSearchView() {
        this.searchView = (SearchView) findViewById(R.id.search_view);
        this.searchView.setPadding(this.searchView.getPaddingStart(), this.searchView.getPaddingTop(), this.searchView.getPaddingEnd(), this.searchView.getPaddingBottom());
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Shared by change and submit. It starts null, which counts as empty.
            private String lastQuery;

            @Override
            public boolean onQueryTextChange(String newText) {
                // For example, with lastQuery null and newText "", nothing is forwarded. With
                // lastQuery "ab" and newText "ab", nothing is forwarded. With "ab" then "", the
                // change is forwarded and lastQuery becomes "".
                if (newText == null) {
                    ParentControlLogger.logInfo("SearchBarActivity", "onQueryTextChange -> newQuery is null");
                    return false;
                } else if (TextUtils.isEmpty(this.lastQuery) && TextUtils.isEmpty(newText)) {
                    ParentControlLogger.logInfo("SearchBarActivity", "onQueryTextChange -> lastQuery and newQuery is all empty");
                    return false;
                } else if (!TextUtils.isEmpty(this.lastQuery) && TextUtils.equals(this.lastQuery, newText)) {
                    ParentControlLogger.logInfo("SearchBarActivity", "onQueryTextChange -> newQuery == lastQuery");
                    return false;
                } else {
                    this.lastQuery = newText;
                    // Whitespace-only text is still forwarded but does not update the close
                    // button's description.
                    if (newText.trim().length() > 0) {
                        SearchViewUtils.setCloseButtonDescription(SearchBarActivity.this.getBaseContext(), SearchBarActivity.this.searchView);
                    }
                    return SearchBarActivity.this.onQueryTextChange(newText);
                }
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Storing the submitted text means a change event carrying the same non-empty text
                // right after is dropped.
                this.lastQuery = query;
                return SearchBarActivity.this.onQueryTextSubmit(query);
            }
        });
    }

    private void onBackIconClick(View view) {
        onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The toolbar can change height on rotation or resize, so the back icon is resized again.
        scheduleToolbarResize();
    }

    // Resize once the toolbar has been laid out
    private void scheduleToolbarResize() {
        this.toolbar2.post(() -> adjustToolbarHeight());
    }

    private void adjustToolbarHeight() {
        int height = this.toolbar2.getHeight();
        // A height of 0 means the toolbar is not measured yet, and the icon is left unchanged.
        if (height != 0) {
            // Only RelativeLayout params are adjusted; any other parent layout leaves the icon's
            // height as it is.
            if (this.backIcon.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.backIcon.getLayoutParams();
                layoutParams.height = height;
                this.backIcon.setLayoutParams(layoutParams);
            }
        }
    }

    protected void setToolbarTitle(int titleResId) {
        // Calls made before initActionBar has run are ignored rather than dereferencing null.
        if (this.toolbar2 != null) {
            this.toolbar2.setTitle(StringUtils.toTabletResId(titleResId));
        }
    }
}
