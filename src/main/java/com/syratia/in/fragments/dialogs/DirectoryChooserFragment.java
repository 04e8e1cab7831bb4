/*
 * Shows a dialog that lists the subfolders of one current folder and moves through the tree on
 * each tap. It starts at the initial-directory argument when that names an existing directory,
 * else at external storage. Tapping a row opens that folder and Up opens the parent. Select hands
 * the current absolute path to the listener, and Cancel calls onCancelChooser. Every move goes
 * through showFolder, which rewrites mCurrent, the list, the path text and the Up state together.
 * It relies on onCreateView having set mAdapter, mPath and mUp first, and on
 * setDirectoryChooserListener having been called before a button is pressed.
 */
package com.syratia.in.fragments.dialogs;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syratia.in.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user walk the folders of external storage (into a folder, and up to the storage root)
 * and answers the folder shown when "Select" is pressed.
 */
public class DirectoryChooserFragment extends DialogFragment {
    private static final String ARG_NEW_DIRECTORY_NAME = "NEW_DIRECTORY_NAME";
    private static final String ARG_INITIAL_DIRECTORY = "INITIAL_DIRECTORY";

    private OnFragmentInteractionListener mListener;
    /**
     * The storage root; showFolder disables Up when the shown folder equals it.
     */
    private File mRoot;
    /**
     * The folder on screen; row taps, Up and Select all read it.
     */
    private File mCurrent;
    /**
     * This same list object backs mAdapter, so showFolder refills it in place and then notifies
     * the adapter rather than replacing it.
     */
    private final ArrayList<String> mFolders = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mPath;
    private View mUp;

    public interface OnFragmentInteractionListener {
        void onSelectDirectory(String path);

        void onCancelChooser();
    }

    /**
     * @param newDirectoryName shown as the chooser's title
     * @param initialDirectory the folder shown first; null for the storage root
     */
    public static DirectoryChooserFragment newInstance(String newDirectoryName, String initialDirectory) {
        DirectoryChooserFragment fragment = new DirectoryChooserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NEW_DIRECTORY_NAME, newDirectoryName);
        args.putString(ARG_INITIAL_DIRECTORY, initialDirectory);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDirectoryChooserListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.directory_chooser, container, false);
        ((TextView) v.findViewById(R.id.txt_chooser_title)).setText(getArguments().getString(ARG_NEW_DIRECTORY_NAME));
        mPath = (TextView) v.findViewById(R.id.txt_chooser_path);
        mUp = v.findViewById(R.id.btn_chooser_up);
        ListView list = (ListView) v.findViewById(R.id.list_chooser_folders);
        // The empty view shows when a folder has no subfolders or cannot be listed.
        list.setEmptyView(v.findViewById(R.id.txt_chooser_empty));
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mFolders);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes mFolders, which holds bare names, so the child File
                // is built from mCurrent.
                showFolder(new File(mCurrent, mFolders.get(position)));
            }
        });
        mUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up is only enabled when the parent is non-null (see showFolder), so
                // getParentFile gives a folder here.
                showFolder(mCurrent.getParentFile());
            }
        });
        v.findViewById(R.id.btn_chooser_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelectDirectory(mCurrent.getAbsolutePath());
            }
        });
        v.findViewById(R.id.btn_chooser_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onCancelChooser();
            }
        });
        mRoot = Environment.getExternalStorageDirectory();
        String initial = getArguments().getString(ARG_INITIAL_DIRECTORY);
        // The initial path is used only if it is non-null and an existing directory; a deleted
        // folder falls back to mRoot.
        showFolder(initial != null && new File(initial).isDirectory() ? new File(initial) : mRoot);
        return v;
    }

    /** Shows the folders inside dir, sorted by name. */
    private void showFolder(File dir) {
        mCurrent = dir;
        mFolders.clear();
        // listFiles gives null when dir is unreadable or not a directory; then the list stays
        // empty and the empty view shows.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    mFolders.add(f.getName());
                }
            }
        }
        // Sorting ignores case, so "b", "A" and "C" list as A, b, C.
        Collections.sort(mFolders, String.CASE_INSENSITIVE_ORDER);
        mAdapter.notifyDataSetChanged();
        mPath.setText(dir.getAbsolutePath());
        // Up stops at the storage root and at the file-system top. A start folder outside the root
        // can be walked up past it, because only equality with mRoot disables the button.
        mUp.setEnabled(!dir.equals(mRoot) && dir.getParentFile() != null);
    }
}
