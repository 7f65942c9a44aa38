/*
 * Adapts a list of article comments into recycled list rows. Each row shows author, time, text, an
 * optional reply line, an avatar and an attached image, and its more button hands that row's
 * comment to OnMoreClickListener. Rows are inflated once and then rebound, so every bind resets
 * each field a previous comment may have set. A finger going down on any row is reported to
 * IForumEventHandle without consuming the touch. The adapter reads the list it was given, so
 * changes to that list show after notifyDataSetChanged.
 */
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

/** Rows of the comment list, with a "more" button; a touch on a row goes to IForumEventHandle. */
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
    private final OnMoreClickListener onMoreClick;
    /**
     * Two-digit month and day, then 24-hour hours and minutes, with no year.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

    public ForumPostAdapter(LayoutInflater inflater, List<ArticleComment> comments, ZhiyueScopedImageFetcher imageFetcher,
                            IForumEventHandle eventHandle, OnMoreClickListener onMoreClick) {
        this.inflater = inflater;
        this.comments = comments;
        this.imageFetcher = imageFetcher;
        this.eventHandle = eventHandle;
        this.onMoreClick = onMoreClick;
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
        // The position is the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // The touch listener is attached only when a row is inflated; recycled rows keep
            // theirs.
            row = inflater.inflate(R.layout.comment_item, parent, false);
            row.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        eventHandle.onViewItemTouched();
                    }
                    // Returning false leaves the touch to the row and the list, so clicks and
                    // scrolling still work.
                    return false;
                }
            });
        }
        // Final so that the more-button listener below captures this position's comment.
        final ArticleComment comment = getItem(position);
        ((TextView) row.findViewById(R.id.comment_item_name)).setText(comment.getName());
        ((TextView) row.findViewById(R.id.comment_item_time)).setText(timeFormat.format(new Date(comment.getTime())));
        ((TextView) row.findViewById(R.id.comment_item_text)).setText(comment.getText());
        TextView reply = (TextView) row.findViewById(R.id.comment_item_reply);
        boolean isReply = StringUtils.isNotBlank(comment.getReplyId());
        // Setting null as well as GONE clears the reply text a recycled row may still hold.
        reply.setText(isReply ? row.getContext().getString(R.string.comment_reply_to, comment.getReplyName()) : null);
        reply.setVisibility(isReply ? View.VISIBLE : View.GONE);
        load(row, R.id.comment_item_avatar, comment.getAvatar());
        load(row, R.id.comment_item_image, comment.getImage());
        // Set on every bind, because a recycled row would otherwise report the comment it showed
        // before.
        row.findViewById(R.id.comment_item_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoreClick.onMoreClick(comment);
            }
        });
        return row;
    }

    /** Loads url into the row's image view, hidden when there is none. */
    private void load(View row, int id, String url) {
        ImageView image = (ImageView) row.findViewById(id);
        // Clearing first stops a recycled row from showing the previous comment's picture while
        // the new one loads, or when there is none.
        image.setImageDrawable(null);
        // A blank url hides the view and starts no load.
        image.setVisibility(StringUtils.isBlank(url) ? View.GONE : View.VISIBLE);
        if (StringUtils.isNotBlank(url)) {
            imageFetcher.loadImage(url, image);
        }
    }
}
