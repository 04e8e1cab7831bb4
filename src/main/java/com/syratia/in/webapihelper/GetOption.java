package com.syratia.in.webapihelper;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.syratia.in.R;

/** Image loader settings shared by the screens that show previews. */
public class GetOption {

	public static ImageLoaderConfiguration getConfig(Context context) {
		return new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(getOption()).build();
	}

	public static DisplayImageOptions getOption() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** Like getOption, with the corners rounded by cornerPx pixels. */
	public static DisplayImageOptions getFullOption(int cornerPx) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(cornerPx)).build();
	}

	/** True when the text holds something other than blanks or "null". */
	public static boolean checkNotNull(String text) {
		return text != null && !text.trim().equals("") && !text.trim().equalsIgnoreCase("null");
	}

	/**
	 * For a row without a preview: stops a load still under way for the file the recycled row showed
	 * before, so it can't land later, and shows the launcher icon.
	 */
	public static void showNoPreview(ImageView view) {
		ImageLoader.getInstance().cancelDisplayTask(view);
		view.setImageResource(R.drawable.ic_launcher);
	}
}
