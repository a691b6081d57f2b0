/*
 * One pager page. newInstance packs the asset path, title, caption and caption visibility into the
 * arguments bundle and keeps the cache in a field. onCreateView reads these back, tags the photo
 * view with its path and asks ImageCache for the drawable. The cache either returns the drawable
 * or starts an ImageLoadTask, which sets the image later if the tag still matches. showCaption
 * lets the host toggle the caption view kept from onCreateView.
 */
package com.mivorio.dev352756.app355943;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/** One page of the detail pager: a photo, its title and its caption. */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private ImageCache imageCache;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The cache is a plain field rather than an argument, so it is lost when the system
        // recreates the fragment; onCreateView then fetches the shared instance.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(ARG_CAPTION));
        captionView.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = view.findViewById(R.id.photo);
        String path = args.getString(ARG_PATH);
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        // The tag is set before the lookup so that a load finishing later can check that this view
        // still shows this path.
        photo.setTag(path);
        BitmapDrawable drawable = imageCache.getBitmap(path, new ImageLoadTask(photo, path));
        // A null result means a load has been started, and the view stays empty until
        // ImageLoadTask fills it.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }
        // The photo is registered for the host activity's context menu, which opens on a long
        // press.
        registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the caption, at once when immediate, else with a short fade.
     */
    public void showCaption(final boolean visible, boolean immediate) {
        // Before onCreateView runs there is no caption view, so the call does nothing.
        if (captionView == null) {
            return;
        }
        // Cancelling first stops a running fade, whose end action could otherwise hide a caption
        // that has just been shown again.
        captionView.animate().cancel();
        if (immediate) {
            captionView.setAlpha(1f);
            captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (visible || captionView.getVisibility() == View.VISIBLE) {
            if (captionView.getVisibility() != View.VISIBLE) {
                // A hidden caption starts at alpha 0 so that the fade-in begins from invisible.
                captionView.setAlpha(0f);
                captionView.setVisibility(View.VISIBLE);
            }
            captionView.animate().alpha(visible ? 1f : 0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // After a fade-out the view is set to GONE and its alpha reset to 1, so a
                    // later immediate show appears at full opacity.
                    if (!visible) {
                        captionView.setVisibility(View.GONE);
                        captionView.setAlpha(1f);
                    }
                }
            });
        }
    }
}
