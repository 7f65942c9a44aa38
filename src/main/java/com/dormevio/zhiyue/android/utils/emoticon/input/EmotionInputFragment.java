package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;

/** The emoticon panel: the emoticon grid and a backspace key reported to the host activity. */
public class EmotionInputFragment extends Fragment {

    public interface OnEmoticonBackspaceClickedListener {
        void onEmoticonBackspaceClicked(View v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout grid = new FrameLayout(getActivity());
        grid.setId(R.id.emoticon_grid_frame);
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1f));
        Button backspace = new Button(getActivity());
        backspace.setText("\u232B");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnEmoticonBackspaceClickedListener) getActivity()).onEmoticonBackspaceClicked(v);
            }
        });
        root.addView(backspace);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getChildFragmentManager().beginTransaction().replace(R.id.emoticon_grid_frame, new EmoticonGridFragment()).commit();
    }
}
