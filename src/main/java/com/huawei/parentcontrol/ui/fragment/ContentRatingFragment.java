/*
 * Shows content-rating cards for an app store, video, music and reader apps, using a larger-font
 * layout when the font scale is large. Each card is set up on its own and skipped when its app
 * supports youth mode. A supported card makes its container visible and wires a click or a switch.
 * The video card records the current video grade when clicked, and onActivityResult compares it
 * with the grade afterwards, recording a track only when it changed.
 */
package com.huawei.parentcontrol.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.TrackHelper;
import com.huawei.parentcontrol.utils.enums.AppPackage;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ContentRatingUtils;
import com.huawei.parentcontrol.utils.ui.PasswordDialogUtils;
import com.huawei.parentcontrol.utils.ui.ViewUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.utils.YouthAppUtils;

public class ContentRatingFragment extends Fragment {
    /**
     * Video grade captured when the video card is clicked. It stays null until then and is
     * compared in onActivityResult.
     */
    private String selectedMovieRating = null;

    /**
     * Reached only from the market card, and only when a password exists.
     */
    private void openRestrictSettings() {
        ReporterUtils.reportEvent(2752);

        ContentRatingUtils.launchInstallLimitActivity(getContext());
    }

    private void setupCards(View view) {
        setupMarketCard(view);
        setupMovieCard(view);
        setupMusicCard(view);
        setupReaderCard(view);
    }

    /**
     * Returns early, leaving the card untouched, when the app store supports youth mode. The
     * password is checked on each click, so a password set later takes effect without rebuilding
     * the view.
     */
    private void setupMarketCard(View view) {
        if (YouthAppUtils.isYouthModeSupported(AppPackage.APPMARKET.getPackageName())) {
            return;
        }
        ViewUtils.setChildViewVisible(view, R.id.market_view_card, true);
        View marketView = view.findViewById(R.id.market_view);
        CommonUtils.showOlderDividers(marketView);
        ((TextView) marketView.findViewById(android.R.id.title)).setText(R.string.content_restrict_install_title);
        ((TextView) marketView.findViewById(android.R.id.summary)).setText(R.string.content_restrict_install_summary);
        marketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isHasPasswd(getContext())) {
                    openRestrictSettings();
                } else {
                    PasswordDialogUtils.showNoPasswordDialog(getContext(), R.string.new_open_install_app_alert);
                }
            }
        });
    }

    private void setupMovieCard(View view) {
        if (YouthAppUtils.isYouthModeSupported(AppPackage.MOVIE.getPackageName())) {
            return;
        }
        View movieView = view.findViewById(R.id.movie_view);
        // A layout without the movie view skips this card.
        if (movieView == null) {
            return;
        }
        if (ContentRatingUtils.isHwMovieSupportRating(getContext())) {
            // The shared movie/music/reader container is shown by whichever of those cards is
            // supported; if none is, nothing here makes it visible.
            ViewUtils.setChildViewVisible(view, R.id.movie_music_reader_card, true);
            movieView.setVisibility(View.VISIBLE);
            CommonUtils.showOlderDividers(movieView);
            TextView textView = movieView.findViewById(android.R.id.title);
            if (textView != null) {
                textView.setText(R.string.content_restrict_movie_title);
            }
            textView = movieView.findViewById(android.R.id.summary);
            if (textView != null) {
                textView.setText(R.string.content_restrict_movie_summary_new);
            }
            movieView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReporterUtils.reportEvent(2753);
                    ContentRatingUtils.startHwMovie(ContentRatingFragment.this);
                    // Read right after the launch call. The settings screen opens asynchronously,
                    // so this captures the grade from before the user edits it.
                    selectedMovieRating = ContentRatingUtils.getVideoGradeSettings(getContext());
                }
            });
        } else {
            movieView.setVisibility(View.GONE);
        }
    }

    private void setupMusicCard(View view) {
        if (YouthAppUtils.isYouthModeSupported(AppPackage.MUSIC.getPackageName())) {
            return;
        }
        final View musicView = view.findViewById(R.id.music_view);
        if (ContentRatingUtils.isMusicAppSupportRating(getContext())) {
            ViewUtils.setChildViewVisible(view, R.id.movie_music_reader_card, true);
            musicView.setVisibility(View.VISIBLE);
            CommonUtils.showOlderDividers(musicView);
            view.findViewById(R.id.music_child_divider).setVisibility(View.VISIBLE);
            ((TextView) musicView.findViewById(android.R.id.title)).setText(R.string.content_restrict_music_title);
            ((TextView) musicView.findViewById(android.R.id.summary)).setText(R.string.content_restrict_music_summary);
            Switch button = musicView.findViewById(R.id.two_line_switch);
            // The stored state is applied before the listener is attached, so this initial
            // setChecked does not write back or report.
            button.setChecked(ContentRatingUtils.isMusicRatingEnabled(getContext()));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                    ParentControlLogger.logInfo("ContentRatingFragment", "onCheckedChanged -> musicView check state changed : " + isOpen);
                    ReporterUtils.reportStatus(2754, isOpen);
                    ContentRatingUtils.setMusicRatingEnabled(getContext(), isOpen);
                }
            });
        } else {
            musicView.setVisibility(View.GONE);
            view.findViewById(R.id.music_child_divider).setVisibility(View.GONE);
        }
    }

    private void setupReaderCard(View view) {
        // Skipped if either reader package supports youth mode, and shown when any reader supports
        // rating.
        if (YouthAppUtils.isYouthModeSupported(AppPackage.READER.getPackageName()) ||
            YouthAppUtils.isYouthModeSupported(AppPackage.HUAWEI_READER.getPackageName())) {
            return;
        }
        final View readerView = view.findViewById(R.id.reader_view);
        if (ContentRatingUtils.isAnyHwReaderSupportRating(getContext())) {
            ViewUtils.setChildViewVisible(view, R.id.movie_music_reader_card, true);
            readerView.setVisibility(View.VISIBLE);
            CommonUtils.showOlderDividers(readerView);
            view.findViewById(R.id.reader_child_divider).setVisibility(View.VISIBLE);
            ((TextView) readerView.findViewById(android.R.id.title)).setText(R.string.content_restrict_reader_title);
            ((TextView) readerView.findViewById(android.R.id.summary)).setText(R.string.content_restrict_reader_summary);
            Switch button = readerView.findViewById(R.id.two_line_switch);
            button.setChecked(ContentRatingUtils.isReaderRatingEnabled(getContext()));
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                    ParentControlLogger.logInfo("ContentRatingFragment", "onCheckedChanged -> readView check state changed : " + isOpen);
                    ReporterUtils.reportStatus(2755, isOpen);
                    ContentRatingUtils.setReaderRatingEnabled(getContext(), isOpen);
                }
            });
        } else {
            readerView.setVisibility(View.GONE);
            view.findViewById(R.id.reader_child_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any request code and result. Example: a captured null and a new non-null grade
        // differ, so a track is recorded. A null new grade, or one equal to the captured value,
        // records nothing.
        String newMovieRating = ContentRatingUtils.getVideoGradeSettings(getContext());
        if (newMovieRating == null || TextUtils.equals(selectedMovieRating, newMovieRating)) {
            return;
        }

        // The third argument is the title's resource id turned into a decimal string, not the
        // title text.
        TrackHelper.recordTrack(getContext(), "ACTION_04",
                String.valueOf(R.string.content_restrict_movie_title), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The cards are filled in right after inflation, before the view is returned.
        if (CommonUtils.isLargeFontScale()) {
            view = inflater.inflate(R.layout.content_rating_fragment_older, container, false);
        } else {
            view = inflater.inflate(R.layout.content_rating_fragment, container, false);
        }
        setupCards(view);
        return view;
    }
}
