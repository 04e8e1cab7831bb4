/*
 * Lists the downloaded files of one category, handed in through the arguments as "selection" (an
 * index 0-6 that sets the heading) and "data_list" (a serialized ArrayList of FileDataContainer).
 * DownloadedFileAdapter binds each entry's name and size, and the row's menu actions build Intents
 * whose MIME type comes from the file name's extension. The adapter reads and changes the
 * fragment's data_list directly, so removing rows and the empty-list message both follow that one
 * list. The is_source field carries the delete dialog's checkbox state to its OK button.
 */
package com.syratia.in.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.syratia.in.R;
import com.syratia.in.custom.RecyclerViewCustom;
import com.syratia.in.datacontainer.FileDataContainer;
import com.syratia.in.downloadmanager.DownloadOnGoingFragment;
import com.syratia.in.main.MyTabActivity;
import com.syratia.in.main.VFWApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files of one category passed in the arguments. Each row opens a menu to open, share,
 * remove from the list (and, if asked, delete the file) or set as ringtone.
 */
public class FileFragment extends Fragment {
    RecyclerViewCustom file_list;
    TextView text_file, text_message;
    /**
     * data_list is the list the adapter shows and edits; onCreateView replaces it with the list
     * from the arguments.
     */
    ArrayList<FileDataContainer> data_list = new ArrayList<>(), arrayList_final = new ArrayList<>();
    /**
     * Looked up by the tag "DownlaodFragment"; findFragmentByTag gives null when no fragment has
     * that tag.
     */
    DownloadOnGoingFragment download_fragment;
    /**
     * Whether "Also Delete File" is ticked in the delete dialog that is open; it is reset to false
     * each time that dialog is opened.
     */
    boolean is_source=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.file_fragment, container, false);
        v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this fragment by its tag "FileFragment" with the reverse slide
                // animation, then pops the back stack.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
                FileFragment oldTestFragment = (FileFragment) getFragmentManager().findFragmentByTag("FileFragment");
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
        download_fragment = (DownloadOnGoingFragment) getFragmentManager().findFragmentByTag("DownlaodFragment");
        file_list = (RecyclerViewCustom) v.findViewById(R.id.file_list);
        text_message = (TextView) v.findViewById(R.id.text_message);
        text_file = (TextView) v.findViewById(R.id.text_file);
        LinearLayoutManager layoutmanger = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        file_list.setLayoutManager(layoutmanger);
        file_list.setHasFixedSize(true);
        // Without arguments no adapter is set, so the list stays empty and the empty message keeps
        // its layout state.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Maps the category index to a heading, from 0 for "Videos" through 6 for "Others";
            // any other value leaves the layout's heading unchanged.
            switch (bundle.getInt("selection")) {
                case 0:
                    text_file.setText("Videos");
                    break;
                case 1:
                    text_file.setText("Images");
                    break;
                case 2:
                    text_file.setText("Music");
                    break;
                case 3:
                    text_file.setText("Archives");
                    break;
                case 4:
                    text_file.setText("Apk");
                    break;
                case 5:
                    text_file.setText("Documents");
                    break;
                case 6:
                    text_file.setText("Others");
                    break;
            }
            // Unchecked cast: the caller must store an ArrayList of FileDataContainer under
            // "data_list", and a missing key gives null.
            data_list = (ArrayList<FileDataContainer>) bundle.getSerializable("data_list");
            file_list.setAdapter(new DownloadedFileAdapter());
        }
        //Google analytics
        Tracker t = ((VFWApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("File Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        return v;
    }

    /**
     * Keeps the row root as well as the two text views, so the click listener can cover the whole
     * row.
     */
    public class ViewHolderDownload extends RecyclerView.ViewHolder {
        TextView download_title, download_size;
        View view;


        public ViewHolderDownload(View v) {
            super(v);
            view = v;
            download_title = (TextView) v.findViewById(R.id.download_title);
            download_size = (TextView) v.findViewById(R.id.download_size);
        }
    }

    /**
     * Works directly on the fragment's data_list, so any change to that list must be followed by a
     * matching notify call.
     */
    public class DownloadedFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // Runs whenever RecyclerView asks for the count, so the empty message is hidden as
            // soon as the list has items and shown again once the last one is removed.
            text_message.setVisibility(data_list.size() > 0 ? View.GONE : View.VISIBLE);
            return data_list.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder main_holder, final int position) {
            // The cast holds because onCreateViewHolder returns only ViewHolderDownload.
            ViewHolderDownload holder = (ViewHolderDownload) main_holder;
            final FileDataContainer data = data_list.get(position);
            // An empty name is replaced in the shared entry itself, so the extension checks in the
            // menu see the missing-title string instead.
            if (data.file_name.length() == 0) {
                data.file_name = getResources().getString(R.string.missing_title);
            }
            holder.download_title.setText(data.file_name);
            holder.download_size.setText(data.size);
            // The listener is set again on every bind and captures this entry, so a recycled row
            // acts on the entry it currently shows.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.action_play:
                                    Uri path = Uri.fromFile(new File(data.url));
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    if (data.file_name.contains(".zip")) {
                                        intent.setDataAndType(path, "application/zip");
                                    } else if (data.file_name.contains(".rar")) {
                                        intent.setDataAndType(path, "application/x-rar-compressed");
                                    } else if (data.file_name.contains(".wav") || data.file_name.contains(".mp3")) {
                                        intent.setDataAndType(path, "audio/x-wav");
                                    } else if (data.file_name.contains(".gif")) {
                                        intent.setDataAndType(path, "image/gif");
                                    } else if (data.file_name.contains(".jpg") || data.file_name.contains(".jpeg") || data.file_name.contains(".png")) {
                                        intent.setDataAndType(path, "image/jpeg");
                                    } else if (data.file_name.contains(".txt")) {
                                        intent.setDataAndType(path, "text/plain");
                                    } else if (data.file_name.contains(".3gp") || data.file_name.contains(".mpg") ||
                                            data.file_name.contains(".mpeg") || data.file_name.contains(".mpe") || data.file_name.contains(".mp4") || data.file_name.contains(".avi")) {
                                        intent.setDataAndType(path, "video/*");
                                    } else {
                                        intent.setDataAndType(path, "*/*");
                                    }
                                    // If no installed app accepts the Intent, the exception is
                                    // caught and a toast is shown.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        getActivity().startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(getActivity(), "No App Found", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                case R.id.action_share:
                                    Uri uri = Uri.fromFile(new File(data.url));
                                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    if (data.file_name.contains(".zip")) {
                                        shareIntent.setDataAndType(uri, "application/zip");
                                    } else if (data.file_name.contains(".rar")) {
                                        shareIntent.setDataAndType(uri, "application/x-rar-compressed");
                                    } else if (data.file_name.contains(".wav") || data.file_name.contains(".mp3")) {
                                        shareIntent.setDataAndType(uri, "audio/x-wav");
                                    } else if (data.file_name.contains(".gif")) {
                                        shareIntent.setDataAndType(uri, "image/gif");
                                    } else if (data.file_name.contains(".jpg") || data.file_name.contains(".jpeg") || data.file_name.contains(".png")) {
                                        shareIntent.setDataAndType(uri, "image/jpeg");
                                    } else if (data.url.contains(".txt")) {
                                        shareIntent.setDataAndType(uri, "text/plain");
                                    } else if (data.file_name.contains(".3gp") || data.file_name.contains(".mpg") ||
                                            data.file_name.contains(".mpeg") || data.file_name.contains(".mpe") || data.file_name.contains(".mp4") || data.file_name.contains(".avi")) {
                                        shareIntent.setDataAndType(uri, "video/*");
                                    } else {
                                        shareIntent.setDataAndType(uri, "file/*");
                                    }
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(shareIntent, "Share With"));
                                    break;
                                case R.id.action_delete:
                                    // Cleared before the dialog opens, so a box ticked in an
                                    // earlier dialog does not carry over.
                                    is_source=false;
                                    final CharSequence[] items = {"Also Delete File"};
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Delete Download");
                                    // Single checkbox with nothing pre-checked; every toggle
                                    // copies its state into is_source, and only the OK handler
                                    // reads it.
                                    builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int indexSelected,
                                                            boolean isChecked) {
                                            if (isChecked) {
                                                is_source=true;
                                            } else {
                                                is_source=false;
                                            }
                                        }
                                    }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            // The row's position now, not the one it was bound
                                            // at: rows below a removed one move up unbound.
                                            // notifyItemRemoved animates the row out.
                                            int index = main_holder.getAdapterPosition();
                                            data_list.remove(index);
                                            notifyItemRemoved(index);
                                            // "Also Delete File" removes the file itself too.
                                            if (is_source) {
                                                new File(data.url).delete();
                                            }
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                    break;
                                case R.id.action_setasringtone:
                                    // Only names containing ".wav" or ".mp3" qualify. Any existing
                                    // MediaStore row for this path is deleted first, so the insert
                                    // adds one fresh row marked as a ringtone, and its Uri becomes
                                    // the default ringtone.
                                    if (data.file_name.contains(".wav") || data.file_name.contains(".mp3")) {
                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.MediaColumns.DATA, data.url);
                                        values.put(MediaStore.MediaColumns.TITLE, "Music App");
                                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                                        values.put(MediaStore.Audio.Media.ARTIST, "cssounds ");
                                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                                        Uri path2 = MediaStore.Audio.Media.getContentUriForPath(data.url);
                                        getActivity().getContentResolver().delete(path2, MediaStore.MediaColumns.DATA + "=?", new String[]{data.url});
                                        Uri newUri = getActivity().getContentResolver().insert(path2, values);
                                        RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
                                    } else {
                                        Toast.makeText(getActivity(), "Set only audio file as ringtone", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                // Unknown ids return false, so the click is not reported as
                                // handled.
                                default:
                                    return false;
                            }
                            return true;
                        }
                    });
                    // The menu items are inflated after the listener is set and just before the
                    // menu is shown.
                    popupMenu.inflate(R.menu.download_listmenu);
                    popupMenu.show();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            // Inflated with attachToRoot false, because RecyclerView adds the row to the list
            // itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloaded_list_item, parent, false);
            ViewHolderDownload vh = new ViewHolderDownload(v);
            return vh;
        }

    }


}
