package com.dormevio.zhiyue.android.view.activity.article.forum;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ArticleComment;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the comment list: avatar, name, time, the comment replied to, text, picture and a "more"
 * button. A touch on a row is reported to IForumEventHandle.
 */
public class ForumPostAdapter extends BaseAdapter {

    public interface IForumEventHandle {
        void onViewItemTouched();
    }

    public interface OnMoreClickListener {
        void onMoreClick(ArticleComment comment);
    }

    private final LayoutInflater inflater;
    private final List<ArticleComment> comments;
    private final ZhiyueScopedImageFetcher imageFetcher;
    private final IForumEventHandle eventHandle;
    private final OnMoreClickListener moreClickListener;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public ForumPostAdapter(LayoutInflater inflater, List<ArticleComment> comments,
                            ZhiyueScopedImageFetcher imageFetcher, IForumEventHandle eventHandle,
                            OnMoreClickListener moreClickListener) {
        this.inflater = inflater;
        this.comments = comments;
        this.imageFetcher = imageFetcher;
        this.eventHandle = eventHandle;
        this.moreClickListener = moreClickListener;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public ArticleComment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.comment_item, parent, false);
            row.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN && eventHandle != null) {
                    eventHandle.onViewItemTouched();
                }
                return false;
            });
        }
        final ArticleComment comment = getItem(position);
        ((TextView) row.findViewById(R.id.comment_item_name)).setText(comment.getName());
        ((TextView) row.findViewById(R.id.comment_item_time)).setText(
                timeFormat.format(new Date(comment.getTime())));
        ((TextView) row.findViewById(R.id.comment_item_text)).setText(comment.getText());

        TextView reply = (TextView) row.findViewById(R.id.comment_item_reply);
        if (StringUtils.isNotBlank(comment.getReplyId())) {
            reply.setText(row.getContext().getString(R.string.comment_reply_to,
                    comment.getReplyName() == null ? "" : comment.getReplyName()));
            reply.setVisibility(View.VISIBLE);
        } else {
            reply.setVisibility(View.GONE);
        }

        ImageView avatar = (ImageView) row.findViewById(R.id.comment_item_avatar);
        avatar.setImageDrawable(null);
        if (StringUtils.isNotBlank(comment.getAvatar())) {
            imageFetcher.loadImage(comment.getAvatar(), avatar);
        }
        ImageView image = (ImageView) row.findViewById(R.id.comment_item_image);
        image.setImageDrawable(null);
        if (StringUtils.isNotBlank(comment.getImage())) {
            image.setVisibility(View.VISIBLE);
            imageFetcher.loadImage(comment.getImage(), image);
        } else {
            image.setVisibility(View.GONE);
        }

        row.findViewById(R.id.comment_item_more).setOnClickListener(v -> moreClickListener.onMoreClick(comment));
        return row;
    }
}
