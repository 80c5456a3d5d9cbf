/*
 * Declares a dialog fragment subclass that adds no members of its own.
 */
package com.misanix.hellaspath.activities;

import androidx.fragment.app.DialogFragment;

public class RestoreFragment extends DialogFragment {

}
