package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Fragment;

import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;

/**
 * The sticker grid's fragment type and the contract of its host. No sticker set ships and the
 * comment screen's needSticker() is false, so EmotionInputFragment shows emoticons only.
 */
public class StickerGridFragment extends Fragment {

    public interface OnStickerClickedListener {
        void onStickerClicked(Sticker sticker);

        boolean needSticker();
    }
}
