/*
 * Fills list rows for door releases, each showing the door image or a gray circle, the panel name,
 * a release label colored by release method, and the creation time. getView inflates a new row and
 * caches its four views in a ViewHolder stored as the view's tag. Recycled rows then skip the
 * lookups. DoorReleaseMapper supplies the label and color resources, and ColorModeRepository,
 * resolved through ServiceLocator, picks the row background.
 */
package app.cache2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.databinding.AccessLogItemBinding;
import app.di2.ServiceLocator;
import app.support.DoorReleaseMapper;
import app.theme2.ColorModeRepository;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.model.domain.BmxDoorRelease;
import com.fullstory.FS;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.datetime.DateFormatter;

import java.util.ArrayList;

public class DoorReleaseAdapter extends ArrayAdapter<BmxDoorRelease> {
    /**
     * Points at the most recently constructed adapter.
     */
    private static DoorReleaseAdapter instance = null;
    /**
     * When false, rows get a transparent background instead of the themed color.
     */
    private boolean showImages;

    public DoorReleaseAdapter(Context context, boolean showImages) {
        // This layout id is never inflated, because getView builds rows from AccessLogItemBinding;
        // the list starts empty.
        super(context, android.R.layout.simple_list_item_1, new ArrayList());
        instance = this;
        this.showImages = showImages;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            AccessLogItemBinding accessLogItemBindingInflate = AccessLogItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            view = accessLogItemBindingInflate.getRoot();
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.primary_action);
            viewHolder.titleView = (TextView) view.findViewById(R.id.first_text_view);
            viewHolder.subtitleView = (TextView) view.findViewById(R.id.second_text_view);
            viewHolder.timeView = (TextView) view.findViewById(R.id.time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        BmxDoorRelease item = getItem(position);
        // A null item and an empty image URL both show the gray placeholder, which also replaces
        // any image left on a recycled view.
        if (item != null && !TextUtils.isEmpty(item.getImageMediumUrl())) {
            ImageLoader.getInstance().displayImage(item.getImageMediumUrl(), viewHolder.imageView, DoorImageOptions.getOptions());
        } else {
            FS.Resources_setImageResource(viewHolder.imageView, R.drawable.circle_gray);
        }
        // For a null item only the image is reset; the text views keep whatever a recycled view
        // last showed.
        if (item == null) {
            return view;
        }
        String releaseLabel = viewHolder.subtitleView.getContext().getString(DoorReleaseMapper.getReleaseLabel(item.getReleaseMethod()));
        // The returned id is a color resource, applied to the subtitle text below.
        int releaseCode = DoorReleaseMapper.getReleaseCode(item.getReleaseMethod());
        // A missing timestamp gives an empty string, which clears recycled time text.
        String timeText = item.getTimestampCreatedAt() != null ? DateFormatter.formatTimestamp(item.getTimestampCreatedAt(), false) : "";
        viewHolder.subtitleView.setText(releaseLabel);
        viewHolder.timeView.setText(timeText);
        String panelName = item.getPanelName();
        // A null or empty panel name falls back to the front door string.
        if (TextUtils.isEmpty(panelName)) {
            panelName = viewHolder.timeView.getContext().getString(R.string.door_adapter_front_door);
        }
        viewHolder.titleView.setText(panelName);
        TextView textView = viewHolder.subtitleView;
        textView.setTextColor(ContextCompat.getColor(textView.getContext(), releaseCode));
        // color mode 2 takes the night variant of the row background
        int backgroundColor = this.showImages
                ? ((ColorModeRepository) ServiceLocator.resolveByClass(ColorModeRepository.class)).getColorMode() != 2 ? R.color.bg_vk_one_item
                : R.color.trick_bg_vk_one_item_night : android.R.color.transparent;
        // For example, showImages false gives transparent in any color mode; showImages true with
        // mode 1 gives bg_vk_one_item.
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), backgroundColor));
        return view;
    }

    /**
     * Holds the row views found once at inflation, reached later through the view's tag.
     */
    private static class ViewHolder {
        ImageView imageView;
        TextView subtitleView;
        TextView timeView;
        TextView titleView;

        private ViewHolder() {
        }
    }
}
