/*
 * SAX handler that fills a single HotelDetailAdapter with one hotel's details. The shopfront
 * element's id, recommend and type attributes go straight to the adapter. The text of the name,
 * address, logo, lat, lng, starRating, directions and desc elements is passed through
 * StringUtils.getTrimedText and set on the adapter when each element closes. Images are collected
 * on two levels: an images element opens a fresh list, and each image element within it builds an
 * ImageItem from its title attribute and url child. Closing images hands the whole list to the
 * adapter.
 */
package cn.jalvetix.matrix.model.parser.hotel;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.common.util.StringUtils;
import cn.jalvetix.matrix.model.item.ImageItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;
import cn.jalvetix.matrix.model.parser.adapter.hotel.HotelDetailAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@SuppressWarnings({"hiding", "rawtypes"})
public class HotelDetailParser extends DefaultBasicParser<HotelDetailAdapter> {
    
    // Log tag used by the address debug output.
    private static final String TAG = "address";
    
    public HotelDetailParser(HotelDetailAdapter adapter) {
        this.adapter = adapter;
    }

    final String ID_ATTR = "id";
    
    final String RECOMMEND_ATTR = "recommend";
    
    final String TYPE_ATTR = "type";
    
    final String NAME_KEY = "name";
    
    final String ADDRESS_KEY = "address";
    
    final String LOGO_KEY = "logo";
    
    final String LAT_KEY = "lat";
    
    final String LON_KEY = "lng";
    
    final String STAR_RATING_KEY = "starRating";
    
    final String DIRECTIONS_KEY = "directions";
    
    final String DESC_KEY = "desc";
    
    final String IMAGES_KEY = "images";
    
    final String IMAGE_KEY = "image";
    
    final String TITLE_ATTR = "title";
    
    final String URL_KEY = "url";
    
    final String SHOP_FRONT_KEY = "shopfront";
    
    // List being filled while inside an images element; null outside it.
    List<ImageItem> images;
    
    // Image entry being filled while inside an image element; its url child must arrive before the
    // image closes.
    ImageItem image;

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        
        if (localName.equals(SHOP_FRONT_KEY)) {
            adapter.setId(attributes.getValue(ID_ATTR));
            adapter.setRecommend(attributes.getValue(RECOMMEND_ATTR));
            adapter.setType(attributes.getValue(TYPE_ATTR));
        } else if (localName.equals(IMAGES_KEY)) {
            images = new ArrayList<ImageItem>();
        } else if (localName.equals(IMAGE_KEY)) {
            image = new ImageItem();
            image.setTitle(attributes.getValue(TITLE_ATTR));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals(IMAGES_KEY)) {
            adapter.setImages(images);
            images = null;
        } else if (localName.equals(IMAGE_KEY)) {
            // Assumes the image sits inside an images element, since the images list is only
            // created there.
            images.add(image);
            image = null;
        } else if (localName.equals(URL_KEY)) {
            image.setUrl(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(NAME_KEY)) {
            // Matched by name alone at any depth, so a name element anywhere in the document
            // overwrites the adapter's name; the last one seen wins.
            adapter.setName(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(ADDRESS_KEY)) {
        	// Both debug lines print the raw buffer before trimming.
        	LogUtils.d(TAG, "endElement() -- meet endElement()");
        	LogUtils.d(TAG, "endElement() -- mBuffer.toString() is " + mBuffer.toString());
            adapter.setAddress(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LOGO_KEY)) {
            adapter.setLogo(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LAT_KEY)) {
            adapter.setLat(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(LON_KEY)) {
            adapter.setLon(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(STAR_RATING_KEY)) {
            adapter.setStarRating(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(DIRECTIONS_KEY)) {
            adapter.setDirections(StringUtils.getTrimedText(mBuffer.toString()));
        } else if (localName.equals(DESC_KEY)) {
            adapter.setDescription(StringUtils.getTrimedText(mBuffer.toString()));
        }
        // Every branch above reads the buffer before the superclass handles the end tag.
        super.endElement(uri, localName, qName);
    }
}
