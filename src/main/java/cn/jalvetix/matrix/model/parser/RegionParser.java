/*
 * Builds a tree of location groups and locations from a region XML response into a RegionAdapter.
 * The data element's code marks failure when it is not "0", and in that case the message text
 * becomes the error description; the locationGroups element supplies the version. Group and
 * location start tags create objects from their attributes, and child end tags fill the current
 * location. Closing tags attach each location to the current group and each top-level group to the
 * adapter list, while a group naming a matching parentId is nested under that parent instead.
 */
package cn.jalvetix.matrix.model.parser;

import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.LocationGroup;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.Region;
import cn.jalvetix.matrix.model.parser.adapter.RegionAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RegionParser extends DefaultBasicParser<RegionAdapter> {

    private static final String NODE_MESSAGE = "message";

    private static final String NODE_DATA = "data";

    private static final String NODE_CODE = "code";

    private static final String NODE_VERSION = "version";

    private static final String NODE_LOCATION_GROUPS = "locationGroups";

    private static final String NODE_LOCATION_GROUP = "locationGroup";

    private static final String NODE_LOCATION = "location";

    private static final String NODE_LOCATIONS = "locations";

    private static final String NODE_ID = "id";

    private static final String NODE_NAME = "name";

    private static final String NODE_NAME_PIN_YIN = "namePinyin";

    private static final String NODE_SUPPORT_SUB_SYSTEM = "supportedSubSystem";

    private static final String NODE_LAT = "lat";

    private static final String NODE_LNG = "lng";

    private static final String NODE_HOT_INDEX = "hotIndex";

    private static final String NODE_TYPE = "type";

    private static final String NODE_PARENT_ID = "parentId";

    private static final String NODE_BELONG_LOCATION_ID = "belongLocationId";


    private static final String SUCCESS_CODE = "0";

    private LocationItem mLocation;

    private LocationGroup mLocationGroup;

    /**
     * True while the open group has been attached under a parent, so its end tag must not also add
     * it to the top-level list.
     */
    private boolean mIsSubGroup;

    /**
     * Set when the response code is not "0"; it gates recording of the message text.
     */
    private boolean mIsError;

    public RegionParser(RegionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (NODE_DATA.equals(localName)) {
            String code = attributes.getValue(NODE_CODE);
            if (!SUCCESS_CODE.equals(code)) {
                mIsError = true;
                adapter.setCode(code);
            }
            adapter.setCode(code);
        } else if (NODE_LOCATION_GROUPS.equals(localName)) {
            adapter.setVersion(attributes.getValue(NODE_VERSION));
        } else if (NODE_LOCATION_GROUP.equals(localName)) {
            mLocationGroup = new LocationGroup();
            int index = attributes.getIndex(NODE_PARENT_ID);
            // Only groups already in the adapter list are searched, so a parent must have closed
            // before its child opens; with parentId="10" and group 10 added earlier, the new group
            // becomes a region of group 10 and the flag is set. With no match the group stays
            // top-level.
            if (index != -1) {
                // attach this group under its already parsed parent group
                for (Region region : adapter.getList()) {
                    if (region.getId().equals(attributes.getValue(NODE_PARENT_ID))) {
                        mIsSubGroup = true;
                        ((LocationGroup) region).addRegion(mLocationGroup);
                    }
                }
            }
            mLocationGroup.setId(attributes.getValue(NODE_ID));
            mLocationGroup.setName(attributes.getValue(NODE_NAME));

        } else if (NODE_LOCATION.equals(localName)) {
            mLocation = new LocationItem();
            mLocation.setId(attributes.getValue(NODE_ID));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (NODE_NAME.equals(localName)) {
            mLocation.setName(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_NAME_PIN_YIN.equals(localName)) {
            mLocation.setNamePinyin(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_SUPPORT_SUB_SYSTEM.equals(localName)) {
            mLocation.setSupportSubSys(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_LAT.equals(localName)) {
            mLocation.setLat(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_LNG.equals(localName)) {
            mLocation.setLon(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_HOT_INDEX.equals(localName)) {
            mLocation.setHotIndex(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (NODE_TYPE.equals(localName)) {
            // The type text is parsed to an int, with 0 passed to StringUtils.parseInt as the
            // fallback argument.
            mLocation.setType(StringUtils.parseInt(mBuffer.toString(), 0));
        } else if (NODE_LOCATION.equals(localName)) {
            // A closed location joins the group most recently started, so locations must appear
            // inside their group element.
            mLocationGroup.addRegion(mLocation);
        } else if (NODE_LOCATION_GROUP.equals(localName)) {
            // The flag is cleared here so the next group starts as top-level unless its own
            // parentId matches.
            if (mIsSubGroup) {
                mIsSubGroup = false;
            } else {
                adapter.add(mLocationGroup);
            }
        } else if (NODE_MESSAGE.equals(localName) && mIsError) {
            adapter.setErrorDescription(StringUtils.getTrimedText(mBuffer.toString()));
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text is passed through unfiltered; the name, coordinate and message values are run
        // through StringUtils.getTrimedText when stored.
        super.characters(ch, start, length);
    }

}
