/*
 * Bottom sheet offering four priority choices. Tapping one reports its code to the registered
 * PriorityListener and closes the sheet. The caller must register the listener with
 * setOnUpdateClickListener before the user taps, because every click handler calls it.
 */
package io.renlera.todolist.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.renlera.todolist.R;
import io.renlera.todolist.helpers.ThemeHelper;

public class PriorityDialog extends BottomSheetDialogFragment {
    /**
     * Receives the chosen priority code; it is null until setOnUpdateClickListener is called.
     */
    private PriorityListener mListener;

    public interface PriorityListener {
        void onPriorityClick(int priority);
    }

    /**
     * Registers the callback that the click handlers below use.
     */
    public void setOnUpdateClickListener(PriorityListener mPListener) {
        try {
            mListener = mPListener;
        } catch (ClassCastException e) {
            throw new ClassCastException(getContext().toString() + " need to implement BottomSheetListener interface.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeHelper.isDarkTheme(getContext()))
            setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogDarkTheme);
        else
            setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_priority, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Codes match AddTaskDialog: 4 high, 3 medium, 2 low, and 1 for no priority.
        LinearLayout highPriority = v.findViewById(R.id.highP);
        highPriority.setOnClickListener(clickedView -> {
            mListener.onPriorityClick(4);
            dismiss();
        });
        LinearLayout mediumPriority = v.findViewById(R.id.mediumP);
        mediumPriority.setOnClickListener(clickedView -> {
            mListener.onPriorityClick(3);
            dismiss();
        });
        LinearLayout lowPriority = v.findViewById(R.id.lowP);
        lowPriority.setOnClickListener(clickedView -> {
            mListener.onPriorityClick(2);
            dismiss();
        });
        LinearLayout noPriority = v.findViewById(R.id.noP);
        noPriority.setOnClickListener(clickedView -> {
            mListener.onPriorityClick(1);
            dismiss();
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
