/*
 * Inflates the about screen and sets the app name and the installed package's version into it. The
 * version text is the about_version string, formatted with versionName and then versionCode. The
 * back button removes this fragment, looked up by its tag, with a slide-back animation, and then
 * pops the back stack.
 */
package com.syratia.in.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syratia.in.R;

/**
 * Shows the app's name and version. Added to rel_container under the tag "AboutAppFragment".
 */
public class AboutAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_app_fragment, container, false);
        v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
                // The fragment is found by the tag "AboutAppFragment", not through this, so the
                // back button only works when the fragment was added under exactly that tag.
                AboutAppFragment oldTestFragment = (AboutAppFragment) getFragmentManager().findFragmentByTag("AboutAppFragment");
                transaction.remove(oldTestFragment);
                transaction.commit();
                // popBackStack is queued on the fragment manager and runs after this handler
                // returns, not at once.
                getFragmentManager().popBackStack();
            }
        });
        ((TextView) v.findViewById(R.id.txt_about_app_name)).setText(R.string.app_name);
        try {
            // getPackageInfo throws the checked NameNotFoundException, so the lookup sits in a
            // try. On failure only the stack trace is printed, and the version view keeps its
            // inflated text.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            ((TextView) v.findViewById(R.id.txt_about_version)).setText(getString(R.string.about_version, pInfo.versionName, pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }
}
