/*
 * Shows and edits the download settings: a banner ad, three on/off toggles, a maximum download
 * count, a new-task behaviour and the download folder. onCreateView reads each current value from
 * SecurePreferences with a default and fills the views. It then wires listeners, and each listener
 * writes the chosen value back under the key it was read from. The keys "AutoReConnect",
 * "Notification", "Shake", "Max_Count", "New_Task" and "PATH" must therefore stay the same for
 * reads and writes. The folder is picked in a DirectoryChooserFragment, which reports back through
 * onSelectDirectory or onCancelChooser.
 */
package com.syratia.in.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syratia.in.R;
import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.fragments.dialogs.DirectoryChooserFragment;
import com.syratia.in.main.MyTabActivity;
import com.syratia.in.main.VFWApplication;
import com.syratia.in.providers.downloads.Constants;

/**
 * Acts as the directory chooser's callback and as the one checked-change listener shared by all
 * three toggles; onCheckedChanged tells the toggles apart by view id.
 */
public class DownloadSettingFragment extends Fragment implements DirectoryChooserFragment.OnFragmentInteractionListener, CompoundButton.OnCheckedChangeListener {
    ToggleButton toogle_auto_reconnect, toogle_notification, toogle_shake;
    /**
     * Assigned each time the folder row is tapped; both chooser callbacks dismiss through it, so
     * they rely on that tap having happened first.
     */
    private DirectoryChooserFragment mDialog;
    TextView current_path, current_newtask, current_max_count;
    private AdView mAdView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.downloaded_setting, container, false);
        // A new ad request is built and loaded every time the view is created.
        mAdView = (AdView) v.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment by its tag with the reverse slide animation, then pops the
                // back stack; the lookup and cast assume it was added under the tag
                // "DownloadSettingFragment".
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
                DownloadSettingFragment oldTestFragment = (DownloadSettingFragment) getFragmentManager().findFragmentByTag("DownloadSettingFragment");
                transaction.remove(oldTestFragment);
                transaction.commit();
                getFragmentManager().popBackStack();
            }
        });
        v.findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyTabActivity) getActivity()).callRightSide();
            }
        });
        current_path = (TextView) v.findViewById(R.id.current_path);
        toogle_auto_reconnect = (ToggleButton) v.findViewById(R.id.toogle_auto_reconnect);
        toogle_notification = (ToggleButton) v.findViewById(R.id.toogle_notification);
        toogle_shake = (ToggleButton) v.findViewById(R.id.toogle_shake);
        // The saved states are applied before the listeners are attached below, so restoring them
        // does not trigger onCheckedChanged and write the same values back.
        toogle_auto_reconnect.setChecked(SecurePreferences.getPreferenceBoolean("AutoReConnect", true, getActivity()));
        toogle_notification.setChecked(SecurePreferences.getPreferenceBoolean("Notification", true, getActivity()));
        toogle_shake.setChecked(SecurePreferences.getPreferenceBoolean("Shake", false, getActivity()));
        toogle_auto_reconnect.setOnCheckedChangeListener(this);
        toogle_notification.setOnCheckedChangeListener(this);
        toogle_shake.setOnCheckedChangeListener(this);
        current_max_count = (TextView) v.findViewById(R.id.current_max_count);
        current_newtask = (TextView) v.findViewById(R.id.current_newtask);
        // Defaults to 6, which is also the highest count the popup menu offers.
        current_max_count.setText(String.valueOf(SecurePreferences.getPreferenceInt("Max_Count", 6, getActivity())));
        // The stored New_Task value is the display string itself, so it goes straight into the
        // label; the default is the "always ask" string.
        current_newtask.setText(SecurePreferences.getPreference("New_Task", getString(R.string.always_ask), getActivity()));
        // The default folder is a subfolder of external storage; onSelectDirectory repeats the
        // same default when it reads the value back.
        current_path.setText(SecurePreferences.getPreference("PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + "/whatsappvideos", getActivity()));
        v.findViewById(R.id.rel_defaultpath).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new chooser is built on every tap and shown without a tag; this fragment
                // registers itself to receive the result.
                mDialog = DirectoryChooserFragment.newInstance(getString(R.string.app_name), null);
                mDialog.setDirectoryChooserListener(DownloadSettingFragment.this);
                mDialog.show(getFragmentManager(), null);
            }
        });
        v.findViewById(R.id.rel_maxdownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchored to the count label, so the menu opens at the value it changes.
                final PopupMenu popup = new PopupMenu(getActivity(), current_max_count);
                popup.getMenuInflater().inflate(R.menu.max_download_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each of the six item ids maps to the count it names, so action_three
                        // gives 3; an unmatched id changes nothing but the click is still reported
                        // as handled.
                        switch (item.getItemId()) {
                            case R.id.action_one:
                                setMaxItem(1);
                                break;
                            case R.id.action_two:
                                setMaxItem(2);
                                break;
                            case R.id.action_three:
                                setMaxItem(3);
                                break;
                            case R.id.action_four:
                                setMaxItem(4);
                                break;
                            case R.id.action_five:
                                setMaxItem(5);
                                break;
                            case R.id.action_six:
                                setMaxItem(6);
                                break;
                        }
                        return true;
                    }

                    // Saves the count, copies it into the shared Constants.MAX_COUNT so code
                    // reading that field sees it at once, and refreshes the label; picking
                    // action_four stores 4 and shows "4".
                    public void setMaxItem(int count) {
                        SecurePreferences.setPreferenceInt("Max_Count", count, getActivity());
                        Constants.MAX_COUNT = count;
                        current_max_count.setText(String.valueOf(count));
                    }
                });

                popup.show();
            }
        });
        v.findViewById(R.id.rel_newtask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the count menu, anchored to the new-task label.
                final PopupMenu popup = new PopupMenu(getActivity(), current_newtask);
                popup.getMenuInflater().inflate(R.menu.new_task_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each item stores its own localized string, so the saved value always
                        // equals one of the three strings used here.
                        switch (item.getItemId()) {
                            case R.id.action_always_ask:
                                setNewTask(getString(R.string.always_ask));
                                break;
                            case R.id.action_download_diretly:
                                setNewTask(getString(R.string.download_directly));
                                break;
                            case R.id.action_play_directly:
                                setNewTask(getString(R.string.play_directly));
                                break;
                        }
                        return true;
                    }

                    // Persists the display text and shows it; onCreateView later reads this same
                    // text back as the label.
                    public void setNewTask(String current) {
                        SecurePreferences.setPreference("New_Task", current, getActivity());
                        current_newtask.setText(current);
                    }
                });
                popup.show();
            }
        });
        //Google analytics
        Tracker t = ((VFWApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Setting Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        return v;
    }

    @Override
    public void onSelectDirectory(@NonNull String path) {
        // The value is read back after it is written, so the label shows exactly what was stored.
        SecurePreferences.setPreference("PATH", path, getActivity());
        current_path.setText(SecurePreferences.getPreference("PATH", Environment.getExternalStorageDirectory().getAbsolutePath() + "/whatsappvideos", getActivity()));
        // The chooser does not close itself on selection; it is dismissed here and in
        // onCancelChooser.
        mDialog.dismiss();
    }

    @Override
    public void onCancelChooser() {
        mDialog.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id of the toggle that changed decides which preference key receives the new state;
        // an id that matches none of the three is ignored.
        if (buttonView.getId() == R.id.toogle_auto_reconnect) {
            SecurePreferences.setPreferenceBoolean("AutoReConnect", isChecked, getActivity());
            toogle_auto_reconnect.setChecked(isChecked);
        } else if (buttonView.getId() == R.id.toogle_notification) {
            SecurePreferences.setPreferenceBoolean("Notification", isChecked, getActivity());
            toogle_notification.setChecked(isChecked);
        } else if (buttonView.getId() == R.id.toogle_shake) {
            SecurePreferences.setPreferenceBoolean("Shake", isChecked, getActivity());
            toogle_shake.setChecked(isChecked);
        }
    }
}
