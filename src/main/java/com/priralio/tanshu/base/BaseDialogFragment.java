package com.priralio.tanshu.base;

import androidx.fragment.app.DialogFragment;

/**
 * Base class of the app's dialog fragments.
 */
public class BaseDialogFragment extends DialogFragment {
}
