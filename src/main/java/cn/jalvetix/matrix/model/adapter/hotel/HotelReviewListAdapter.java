/*
 * Lists hotel reviews, one row per review, showing the commenter, the review date and the combined
 * review text. Reviews come from a HotelReviewAdapter held by reference and replaced through
 * setData. Count and items read that adapter directly, and a null adapter yields an empty list.
 * DisplayFormat masks commenter names that pass the phone check, pulls the date out of the entry
 * timestamp, and joins the positive, negative and custom review parts.
 */
package cn.jalvetix.matrix.model.adapter.hotel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvetix.matrix.R;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.hotel.HotelReviewItem;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelReviewAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotelReviewListAdapter extends BaseAdapter {

    private Context mContext;
    private HotelReviewAdapter adapter;
    private DisplayFormat mDisplayFormat;

    public HotelReviewListAdapter(HotelReviewAdapter reviewadapter,
            Context context) {
        adapter = reviewadapter;
        mContext = context;
        mDisplayFormat = new DisplayFormat();
    }

    /**
     * Replaces the backing data without calling notifyDataSetChanged. The list redraws only when
     * that is called separately.
     */
    public void setData(HotelReviewAdapter reviewadapter) {
        adapter = reviewadapter;
    }

    @Override
    public int getCount() {
        return adapter != null ? adapter.size() : 0;
    }

    @Override
    public HotelReviewItem getItem(int position) {
        return adapter != null ? adapter.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns null only when no adapter is set. In that case getCount is zero, and a
        // list asks for views only at positions below getCount.
        HotelReviewItem reviewItem = getItem(position);
        View itemView = convertView;
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            itemView = inflater.inflate(R.layout.hotel_review_item, null);
        }

        TextView commenterView = (TextView) itemView
                .findViewById(R.id.user_num);
        commenterView.setText(mDisplayFormat.formatCommenter(reviewItem.getUserName()));
        TextView dateView = (TextView) itemView.findViewById(R.id.review_date);
        String dateText = mDisplayFormat.formatDate(reviewItem.getEntryDatetime());
        dateView.setText(dateText);
        TextView contentView = (TextView) itemView.findViewById(R.id.review_content);
        String reviewContent = mDisplayFormat.formatContent(reviewItem);
        contentView.setText(reviewContent);
        return itemView;
    }

    private class DisplayFormat {

        /**
         * Matches one to four digits, a dash, then one or two digits twice. It accepts unpadded
         * forms and stops before any time part.
         */
        private static final String REVIEW_DATE_FORMAT_PATTERN = "\\d{1,4}-\\d{1,2}-\\d{1,2}";

        private Pattern mPattern;

        private DisplayFormat() {
            mPattern = Pattern.compile(REVIEW_DATE_FORMAT_PATTERN);
        }

        private String formatCommenter(String commenter) {
            String result = commenter;
            if (StringUtils.isTextEmpty(commenter)) {
                result = "";
            } else {
                // When mobilePhoneError returns 0, the first three and last four characters are kept and
                // the middle is starred. An 11-character name shows 3 + 4 characters with 4 stars.
                // The substrings need at least seven characters.
                if (StringUtils.mobilePhoneError(commenter) == 0) {
                    int size = commenter.length();
                    String preStr = commenter.substring(0, 3);
                    String postStr = commenter.substring(commenter.length() - 4);
                    StringBuilder starBuilder = new StringBuilder();
                    // Adds one star for each character beyond the seven that are kept. A
                    // seven-character name gets no stars and a twelve-character name gets five.
                    for (int i = 0; i < size - 7; ++i) {
                        starBuilder.append("*");
                    }
                    StringBuilder totalText = new StringBuilder();
                    totalText.append(preStr).append(starBuilder).append(postStr);
                    result = totalText.toString();
                }
            }

            return result;
        }

        /**
         * Empty input gives null. Otherwise the first date-like run found anywhere in the text is
         * returned, and text with no match also gives null, which leaves the date view empty.
         */
        private String formatDate(String dateTime) {
            String date = null;
            if (StringUtils.isTextEmpty(dateTime)) {
                date = null;
            } else {
                Matcher matcher = mPattern.matcher(dateTime);
                if (matcher.find()) {
                    date = matcher.group();
                }
            }
            return date;
        }

        /**
         * The positive and negative parts each get their own label when they are not empty. The
         * negative and custom parts always start with a newline, so a review with only negative
         * text begins with a blank line.
         */
        private String formatContent(HotelReviewItem item) {
            StringBuilder builder = new StringBuilder();
            if (!StringUtils.isTextEmpty(item.getPositiveContent())) {
                builder.append("赞一个:").append(item.getPositiveContent());
            }
            if (!StringUtils.isTextEmpty(item.getNegativeContent())) {
                builder.append("\n").append("吐个槽:").append(item.getNegativeContent());
            }
            if (!StringUtils.isTextEmpty(item.getCusomContent())) {
                builder.append("\n").append(item.getCusomContent());
            }
            return builder.toString();
        }
    }

}
