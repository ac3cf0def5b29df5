/*
 * Feeds a RecyclerView with chat items that are either the user's outgoing messages or canned
 * incoming replies. The constructor sorts the given list newest first and keeps that same list, so
 * prependItem adds to the caller's list and getItems returns it for caching. Each item's Type
 * ordinal serves as its view type, and onCreateViewHolder and onBindViewHolder both map that int
 * back through Type.fromInteger to pick the layout and holder.
 */
package com.elnorel.elnorel.legacy.feedback;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.api.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared formatter for the time label under every message: month/day/two-digit year, then a
     * 12-hour time with an AM/PM marker.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy hh:mm a", Locale.US);
    /**
     * Wraps compareItems in a raw Comparator so it can be passed to Collections.sort.
     */
    private final static Comparator comparator = (Comparator<FeedbackItem>) (lhs, rhs) -> compareItems(lhs, rhs);

    /**
     * Built anew for each avatar bind: memory cache only, EXIF orientation applied, and the image
     * drawn as a circle with a light gray stroke.
     */
    private static DisplayImageOptions createAvatarOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(Color.LTGRAY))
                .build();
    }

    /**
     * The declaration order must match fromInteger, since getItemViewType returns the ordinal and
     * fromInteger turns it back into a constant.
     */
    public enum Type {
        INCOMING,
        OUTGOING;

        /**
         * Maps 0 and 1 back to their constants; any other value returns null, and both callers
         * stop when they get it.
         */
        public static Type fromInteger(int value) {
            switch (value) {
                case 0:
                    return INCOMING;
                case 1:
                    return OUTGOING;
            }
            return null;
        }
    }

    public enum Source {
        RATE,
        FEEDBACK
    }

    private final List<FeedbackItem> items;

    /**
     * A null list is replaced with an empty one; otherwise the given list is sorted in place and
     * kept as it is, not copied.
     */
    FeedbackAdapter(List<FeedbackItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        Collections.sort(items, comparator);
    }

    // Newest first; items with missing values sort before complete ones
    private static int compareItems(FeedbackItem lhs, FeedbackItem rhs) {
        // Each level is consulted only when the one before it ties: null items, then date with
        // rd.compareTo(ld) for newest first, then type in declaration order. So with equal dates,
        // INCOMING sorts before OUTGOING.
        if (lhs == null || rhs == null) {
            if (lhs == null) {
                return rhs == null ? 0 : -1;
            }
            return 1;
        }

        Date ld = lhs.date;
        Date rd = rhs.date;
        if (ld == null || rd == null) {
            if (ld == null) {
                return rd == null ? 0 : -1;
            }
            return 1;
        }

        int dateResult = rd.compareTo(ld);
        if (dateResult != 0) {
            return dateResult;
        }

        Type lt = lhs.type;
        Type rt = rhs.type;
        if (lt == null || rt == null) {
            if (lt == null) {
                return rt == null ? 0 : -1;
            }
            return 1;
        }

        return lt.compareTo(rt);
    }

    /**
     * Inserts at index 0, the newest position, without sorting again, then refreshes the whole
     * list, which also triggers the activity's empty-view observer.
     */
    public void prependItem(FeedbackItem item) {
        items.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it change what the adapter
     * shows.
     */
    public List<FeedbackItem> getItems() {
        return items;
    }

    @Override public int getItemCount() {
        return items.size();
    }

    /**
     * The type's ordinal doubles as the view type, so every item must have a non-null type.
     */
    @Override public int getItemViewType(int position) {
        return items.get(position).type.ordinal();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FeedbackItem item = items.get(position);
        // The holder's view type, not the item's, chooses the branch, and it matches the holder
        // class built in onCreateViewHolder.
        final Type type = Type.fromInteger(holder.getItemViewType());
        if (type == null) {
            return;
        }
        switch (type) {
            case INCOMING: {
                final IncomingViewHolder ivh = (IncomingViewHolder) holder;
                final Context context = ivh.contentView.getContext();
                // Incoming items carry no text. The reply wording comes from string resources and
                // depends only on whether the source is RATE.
                if (item.source != null && item.source.equals(Source.RATE)) {
                    ivh.contentView.setText(context.getString(R.string.list_item_help_income_feedback_response_from_rate));
                } else {
                    ivh.contentView.setText(context.getString(R.string.list_item_help_income_feedback_response));
                }
                ivh.timeView.setText(dateFormat.format(item.date));

                // The avatar for replies is loaded through the image loader's drawable scheme,
                // with the same circular options as user avatars.
                ImageLoader.getInstance().displayImage("drawable://2131689473",
                        ivh.avatarView, createAvatarOptions());
            } break;
            case OUTGOING:
                final OutgoingViewHolder ovh = (OutgoingViewHolder) holder;
                ovh.contentView.setText(item.message);
                ovh.timeView.setText(dateFormat.format(item.date));
                final User user = User.Companion.getUser();
                // Uses the current user's medium avatar URL when the user, the avatar and a
                // non-empty URL are all present; otherwise the unknown-profile drawable is shown.
                if (user != null && user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getMediumUrl())) {
                    ImageLoader.getInstance().displayImage(user.getAvatar().getMediumUrl(),
                            ovh.avatarView, createAvatarOptions());
                } else {
                    ovh.avatarView.setImageResource(R.drawable.ic_profile_unknown);
                }
                break;
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Type type = Type.fromInteger(viewType);
        if (type == null) {
            return null;
        }
        View view;
        switch (type) {
            case INCOMING:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_help_income, parent, false);
                return new IncomingViewHolder(view);

            case OUTGOING:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_help_outgoing, parent, false);
                return new OutgoingViewHolder(view);
        }
        return null;
    }

    /**
     * Plain data holder. Display expects date and type to be set; source defaults to FEEDBACK, so
     * only rate-flow replies need to set it.
     */
    public static class FeedbackItem {
        public String message;
        public Date date;
        Type type;
        Source source = Source.FEEDBACK;
    }

    /**
     * The incoming and outgoing holders look up the same three view ids, each in its own layout.
     */
    private static class IncomingViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        TextView timeView;
        ImageView avatarView;

        IncomingViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }

    private static class OutgoingViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        TextView timeView;
        ImageView avatarView;

        OutgoingViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }
    }
}
