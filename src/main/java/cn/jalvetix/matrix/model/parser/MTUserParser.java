/*
 * Builds one UserItem while inside a user element. It takes the id attribute at the start tag and
 * each child's text at its end tag, then hands the item to the adapter when the user element
 * closes.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.UserItem;
import cn.jalvetix.matrix.model.parser.adapter.UserAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the login reply: &lt;data code&gt;&lt;user id&gt;&lt;name/&gt;&lt;telephone/&gt;&lt;email/&gt;
 * &lt;point/&gt;&lt;invitationCode/&gt;&lt;numToReview/&gt;&lt;/user&gt;&lt;/data&gt;. The user reaches the
 * adapter at its end tag.
 */
public class MTUserParser extends DefaultBasicParser<UserAdapter> {

	final String USER = "user";
	final String ID = "id";
	final String NAME = "name";
	final String TELEPHONE = "telephone";
	final String EMAIL = "email";
	final String POINT = "point";
	final String INVITATION_CODE = "invitationCode";
	final String NUM_TO_REVIEW = "numToReview";

	/**
	 * Non-null only between the user start and end tags, which limits field capture to that span.
	 */
	private UserItem mUser;

	public MTUserParser(UserAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (USER.equals(localName)) {
			mUser = new UserItem();
			mUser.setId(attributes.getValue(ID));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (mUser != null) {
			// Taken for every end tag inside user, although the user branch ignores it.
			String text = StringUtils.getTrimedText(mBuffer.toString());
			if (USER.equals(localName)) {
				// Example: a user with id 7 and a name element X becomes one UserItem with id 7
				// and name X. Clearing mUser afterwards stops later name or email tags from
				// changing it.
				adapter.setUser(mUser);
				mUser = null;
			} else if (NAME.equals(localName)) {
				mUser.setName(text);
			} else if (TELEPHONE.equals(localName)) {
				mUser.setTelephone(text);
			} else if (EMAIL.equals(localName)) {
				mUser.setEmail(text);
			} else if (POINT.equals(localName)) {
				mUser.setPoint(text);
			} else if (INVITATION_CODE.equals(localName)) {
				mUser.setInvitationCode(text);
			} else if (NUM_TO_REVIEW.equals(localName)) {
				mUser.setNumToReview(text);
			}
		}
		super.endElement(uri, localName, qName);
	}
}
