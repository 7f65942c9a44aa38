package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;

/** The grid of emoticons; a tap goes to the host activity's OnEmojiconClickedListener. */
public class EmoticonGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emoticon emojicon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(6);
        grid.setAdapter(new ArrayAdapter<Emoticon>(getActivity(), android.R.layout.simple_list_item_1, Emoticon.ALL));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((OnEmojiconClickedListener) getActivity()).onEmojiconClicked(Emoticon.ALL.get(position));
            }
        });
        return grid;
    }
}
