package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;

import java.util.List;

/**
 * The grid of emoticons; a tap goes to the hosting activity's OnEmojiconClickedListener.
 */
public class EmoticonGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emoticon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Emoticon> emoticons = Emoticon.all();
        String[] codes = new String[emoticons.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = emoticons.get(i).getCode();
        }
        GridView grid = new GridView(inflater.getContext());
        grid.setNumColumns(6);
        grid.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
                android.R.layout.simple_list_item_1, codes));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (getActivity() instanceof OnEmojiconClickedListener) {
                ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(emoticons.get(position));
            }
        });
        return grid;
    }
}
