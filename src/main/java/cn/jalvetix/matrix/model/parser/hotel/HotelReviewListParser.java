/*
 * Collects hotel reviews from XML into HotelReviewItem objects through SAX callbacks and adds to
 * the HotelReviewAdapter only reviews that carry some content. The type attribute of each content
 * element, read in startElement, decides where its text goes when the element closes. Types 0 and
 * 1 accumulate into comma-joined positive and negative strings, and type 2 is stored directly as
 * custom content. When contents closes, the joined strings are set on the item; when review
 * closes, the item is kept or discarded and the reference cleared.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.hotel.HotelReviewItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelReviewAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HotelReviewListParser extends DefaultBasicParser<HotelReviewAdapter> {
	private static final String TAG = HotelReviewListParser.class
			.getSimpleName();

	private final String REVIEWS = "reviews";
	private final String REVIEW = "review";
	private final String USERNAME = "userName";
	private final String USERID = "userId";
	private final String ENTERDATETIME = "entryDatetime";
	private final String CONTENT = "content";
	private final String KEY_CONTENTS = "contents";
	private final String KEY_TYPE = "type";

	/**
	 * Type attribute of the most recent content element; null when the attribute is absent, in
	 * which case that element's text matches no branch and is ignored.
	 */
	private String contentType;

	/**
	 * Accumulators for type 0 and type 1 text, each piece followed by a comma; fresh builders
	 * replace them only when a review is added.
	 */
	private StringBuilder positiveBuilder;
	private StringBuilder negativeBuilder;

	/**
	 * Review being built; null outside a review element, so user, date and content elements must
	 * close inside one.
	 */
	HotelReviewItem item;

	public HotelReviewListParser(HotelReviewAdapter adapter) {
		this.adapter = adapter;
		positiveBuilder = new StringBuilder();
		negativeBuilder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		LogUtils.w(TAG, "startElement() -- localName is " + localName);
		super.startElement(uri, localName, qName, attributes);

		if (REVIEW.equals(localName)) {
			item = new HotelReviewItem();
		} else if (CONTENT.equals(localName)) {
			contentType = attributes.getValue(KEY_TYPE);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		LogUtils.w(TAG, "endElement() -- localName is " + localName);

		if (localName.equals(REVIEW)) {
			// The review is added if at least one of positive, negative or custom content is
			// non-empty according to StringUtils.isTextEmpty; otherwise it is discarded.
			if (!StringUtils.isTextEmpty(item.getPositiveContent())
					|| !StringUtils.isTextEmpty(item.getNegativeContent())
					|| !StringUtils.isTextEmpty(item.getCusomContent())) {

				// 只添加有内容的评论
				LogUtils.w(TAG, "endElement() -- add item");
				adapter.add(item);
				
				positiveBuilder = new StringBuilder();
				negativeBuilder = new StringBuilder();
			}

			item = null;

		} else if (localName.equals(USERNAME)) {

			item.setUserName(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (localName.equals(USERID)) {
			item.setUserId(StringUtils.getTrimedText(mBuffer.toString()));
		} else if (localName.equals(CONTENT)) {
			// Example: two type 0 contents "Clean" and "Quiet" leave positiveBuilder holding
			// "Clean,Quiet,".
			if ("0".equals(contentType)) {
				positiveBuilder.append(StringUtils.getTrimedText(mBuffer
						.toString()) + ",");
			} else if ("1".equals(contentType)) {
				negativeBuilder.append(StringUtils.getTrimedText(mBuffer
						.toString()) + ",");
			} else if ("2".equals(contentType)) {
				// Type 2 text replaces any earlier custom content instead of being joined to it.
				item.setCusomContent(StringUtils.getTrimedText(mBuffer
						.toString()));
			}
		} else if (KEY_CONTENTS.equals(localName)) {

			String positiveDesc = positiveBuilder.toString();
			if (!StringUtils.isTextEmpty(positiveDesc)) {
				// Removes the one trailing comma added after the last piece, turning
				// "Clean,Quiet," into "Clean,Quiet".
				positiveDesc = positiveDesc.substring(0,
						positiveDesc.length() - 1);

				item.setPositiveContent(positiveDesc);
			}

			String negativeDesc = negativeBuilder.toString();
			if (!StringUtils.isTextEmpty(negativeDesc)) {
				negativeDesc = negativeDesc.substring(0,
						negativeDesc.length() - 1);

				item.setNegativeContent(negativeDesc);
			}
		} else if (localName.equals(ENTERDATETIME)) {
			
			item.setEntryDatetime(StringUtils.getTrimedText(mBuffer
					.toString()));
		}
		// The base class runs after the branches above have read mBuffer.
		super.endElement(uri, localName, qName);
	}
}
