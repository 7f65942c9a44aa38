package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;

import java.util.List;

/**
 * The grid of stickers; a tap goes to the hosting activity's OnStickerClickedListener. It is only
 * shown when that listener's needSticker() says so.
 */
public class StickerGridFragment extends Fragment {

    public interface OnStickerClickedListener {
        void onStickerClicked(Sticker sticker);

        /** Whether the input panel offers stickers at all. */
        boolean needSticker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Sticker> stickers = Sticker.builtIn();
        String[] names = new String[stickers.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = stickers.get(i).getName();
        }
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
                android.R.layout.simple_list_item_1, names));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (getActivity() instanceof OnStickerClickedListener) {
                ((OnStickerClickedListener) getActivity()).onStickerClicked(stickers.get(position));
            }
        });
        return grid;
    }
}
