/*
 * Base class for frameless, cancelable dialog fragments whose subclasses supply the layout, the
 * theme and how arguments are read. onCreate passes any arguments to restoreArgs before asking for
 * the theme id. onCreateView inflates the subclass layout without attaching it to the container.
 */
package com.calredor.hackthon.auction;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FloatDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // restoreArgs is skipped when no arguments were set, so subclasses must cope with their
        // defaults.
        if (args != null) {
            restoreArgs(args);
        }

        setStyle(STYLE_NO_FRAME, getDialogThemeId());
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getDialogLayoutResId(), container, false);
    }

    protected abstract int getDialogLayoutResId();

    protected abstract int getDialogThemeId();

    protected abstract void restoreArgs(Bundle args);
}
