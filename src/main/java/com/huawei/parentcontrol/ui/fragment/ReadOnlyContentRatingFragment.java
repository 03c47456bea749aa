/*
 * Shows a read-only summary of content restrictions in four cards: app install, movies, music and
 * reading. onCreateView picks a layout by font scale, and initViews fills each card from
 * ContentRatingUtils. The movie, music and reader cards are hidden when the matching app does not
 * support rating, while the install card's visibility is never changed and the card is made
 * non-clickable. Each summary is chosen by mapping the stored setting to a string resource.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.environment.Environment2;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.ui.CardUtils;

/**
 * Read-only content rating page.
 */
public class ReadOnlyContentRatingFragment extends Fragment {
    private String getInstallRestrictText(int status) {
        // Known install settings map directly: 2 means all restricted, 1 means restricted by
        // grading and 0 means no limit.
        switch (status) {
            case 2:
                return getString(R.string.install_restrict_all_title);
            case 1:
                return getString(R.string.install_restrict_grading_title);
            case 0:
                return getString(R.string.install_restrict_no_limit_title);
            default:
                break;
        }
        // Any other value falls back by phone type. For example, status 5 reads as all restricted
        // on a child's phone and as no limit on any other phone.
        return CommonUtils.isChildsPhone(getContext()) ? getString(R.string.install_restrict_all_title)
                : getString(R.string.install_restrict_no_limit_title);
    }

    private String getMovieRestrictText(String videoGradeSettings) {
        String ageRestrictText;
        // Only the exact strings "0", "6" and "18" pick the child, teenager and adult texts.
        // Anything else, such as "12", shows the default summary.
        switch (videoGradeSettings) {
            case "0":
                ageRestrictText = getString(R.string.child_content_restrict_movie);
                break;
            case "6":
                ageRestrictText = getString(R.string.teenager_content_restrict_movie);
                break;
            case "18":
                ageRestrictText = getString(R.string.adult_content_restrict_movie);
                break;
            default:
                ageRestrictText = getString(R.string.content_default_restrict_movie_summary);
                break;
        }
        return ageRestrictText;
    }

    private void initViews(View rootView) {
        // Each card updates on its own, so one card's state does not affect the others.
        updateMarketView(rootView);
        updateMovieView(rootView);
        updateMusicView(rootView);
        updateReaderView(rootView);
    }

    private void updateMarketView(View rootView) {
        View marketView = rootView.findViewById(R.id.market_view);
        CardUtils.setCardBackground(marketView, 1, 0, R.dimen.two_line_height);
        TextView titleView = marketView.findViewById(android.R.id.title);
        titleView.setText(R.string.content_restrict_install_title);

        TextView summaryView = marketView.findViewById(android.R.id.summary);
        // Made non-clickable because this page only displays the setting.
        marketView.setClickable(false);
        int settings = ContentRatingUtils.getAppInstallSettings(getContext());
        ParentControlLogger.logInfo("ReadOnlyContentRatingFragment", "updateViews -> settings:" + settings);
        // The raw setting is passed through unchanged, so unexpected values go through the
        // fallback in getInstallRestrictText.
        summaryView.setText(getInstallRestrictText(settings));
    }

    private void updateMovieView(View rootView) {
        View movieView = rootView.findViewById(R.id.movie_view);
        CardUtils.setCardBackground(movieView, 3, 0, R.dimen.two_line_height);

        if (movieView == null) {
            return;
        }

        // hw video grade info
        if (ContentRatingUtils.isHwMovieSupportRating(getContext())) {
            movieView.setVisibility(View.VISIBLE);
            TextView movieTitleView = movieView.findViewById(android.R.id.title);
            if (movieTitleView != null) {
                movieTitleView.setText(R.string.content_restrict_movie_title);
            }
            TextView movieSummaryView = movieView.findViewById(android.R.id.summary);
            movieView.setClickable(false);
            // Reads the grade with the app-wide context from Environment2 rather than the fragment
            // context used by the other lookups.
            String videoGradeSettings = ContentRatingUtils.getVideoGradeSettings(Environment2.getAppContext());
            ParentControlLogger.logInfo("ReadOnlyContentRatingFragment",
                    "updateHwVideoGradeInfo(), videoGradeSettings = " + videoGradeSettings);
            movieSummaryView.setText(getMovieRestrictText(videoGradeSettings));
        } else {
            movieView.setVisibility(View.GONE);
        }
    }

    private void updateMusicView(View rootView) {
        // music
        View musicView = rootView.findViewById(R.id.music_view);
        // Follows the movie card's pattern: the card is visible only when the music app supports
        // rating, and the summary then reflects whether music rating is enabled.
        if (ContentRatingUtils.isMusicAppSupportRating(getContext())) {
            musicView.setVisibility(View.VISIBLE);
            TextView musicTitleView = musicView.findViewById(android.R.id.title);
            musicTitleView.setText(R.string.content_restrict_music_title);
            TextView musicSummaryView = musicView.findViewById(android.R.id.summary);
            if (ContentRatingUtils.isMusicRatingEnabled(getContext())) {
                musicSummaryView.setText(R.string.content_have_restrict_music_summary);
            } else {
                musicSummaryView.setText(R.string.content_no_restrict_music_summary);
            }
        } else {
            musicView.setVisibility(View.GONE);
        }
    }

    private void updateReaderView(View rootView) {
        // reader
        View readerView = rootView.findViewById(R.id.reader_view);
        // Shown when any reader app supports rating, and the summary states restricted or not
        // based on isReaderRatingEnabled.
        if (ContentRatingUtils.isAnyHwReaderSupportRating(getContext())) {
            readerView.setVisibility(View.VISIBLE);
            TextView readerTitleView = readerView.findViewById(android.R.id.title);
            readerTitleView.setText(R.string.content_restrict_reader_title);
            TextView readerSummaryView = readerView.findViewById(android.R.id.summary);
            if (ContentRatingUtils.isReaderRatingEnabled(getContext())) {
                readerSummaryView.setText(R.string.content_have_restrict_reader_summary);
            } else {
                readerSummaryView.setText(R.string.content_no_restrict_reader_summary);
            }
        } else {
            readerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflater == null) {
            ParentControlLogger.logWarn("ReadOnlyContentRatingFragment", "onCreateView -> inflater is null");
            return null;
        }
        View view;
        // Large font scale uses a separate layout. Both layouts must contain market_view,
        // movie_view, music_view and reader_view, since initViews looks them up by id.
        if (CommonUtils.isLargeFontScale()) {
            view = inflater.inflate(R.layout.read_only_content_rating_fragment_older, container, false);
        } else {
            view = inflater.inflate(R.layout.read_only_content_rating_fragment, container, false);
        }
        initViews(view);
        return view;
    }
}
