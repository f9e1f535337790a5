package ru.pelvaFen.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * The grid of pictures.
 */
public class ImageGridFragment extends Fragment {

    /** Set when the pictures shown come from a best-picture notification. */
    public static boolean isBestWallpaper;
}
