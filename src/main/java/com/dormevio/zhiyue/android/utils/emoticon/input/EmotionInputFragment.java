package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;

/**
 * The emoticon input panel: the emoticon grid, the sticker grid when the hosting activity
 * needs stickers, and a backspace key reported to OnEmoticonBackspaceClickedListener.
 */
public class EmotionInputFragment extends Fragment {

    public interface OnEmoticonBackspaceClickedListener {
        void onEmoticonBackspaceClicked(View v);
    }

    private boolean withStickers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout emoticonFrame = new FrameLayout(activity);
        emoticonFrame.setId(R.id.emoticon_grid_frame);
        root.addView(emoticonFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        withStickers = activity instanceof StickerGridFragment.OnStickerClickedListener
                && ((StickerGridFragment.OnStickerClickedListener) activity).needSticker();
        if (withStickers) {
            FrameLayout stickerFrame = new FrameLayout(activity);
            stickerFrame.setId(R.id.sticker_grid_frame);
            root.addView(stickerFrame, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }

        Button backspace = new Button(activity);
        backspace.setText("\u232B");
        backspace.setOnClickListener(v -> {
            if (getActivity() instanceof OnEmoticonBackspaceClickedListener) {
                ((OnEmoticonBackspaceClickedListener) getActivity()).onEmoticonBackspaceClicked(v);
            }
        });
        root.addView(backspace, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTransaction tx = getChildFragmentManager().beginTransaction();
        tx.replace(R.id.emoticon_grid_frame, new EmoticonGridFragment());
        if (withStickers) {
            tx.replace(R.id.sticker_grid_frame, new StickerGridFragment());
        }
        tx.commit();
    }
}
