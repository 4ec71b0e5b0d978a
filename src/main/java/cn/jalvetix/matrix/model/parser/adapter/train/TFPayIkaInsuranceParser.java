/*
 * SAX handler that fills a TFPayIkaInsuranceAdapter from an insurance response. Each insurance
 * element becomes one TFPayIkaInsuranceItem built from its ticketKey, name and amount attributes,
 * and that item is handed to the adapter when the element closes. The code element's code
 * attribute goes to the adapter's code, and the msg element's text goes to its error description.
 * The item field carries the entry between the start and end callbacks.
 */
package cn.jalvetix.matrix.model.parser.adapter.train;

import cn.jalvetix.matrix.model.adapter.train.TFPayIkaInsuranceAdapter;
import cn.jalvetix.matrix.model.item.train.TFPayIkaInsuranceItem;
import cn.jalvetix.matrix.model.parser.DefaultBasicParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFPayIkaInsuranceParser extends DefaultBasicParser<TFPayIkaInsuranceAdapter>{
        
        /**
         * Constructor
         * 
         * @param adapter
         */
        public TFPayIkaInsuranceParser(TFPayIkaInsuranceAdapter adapter) {
            this.adapter = adapter;
        }
        /**
         * Entry under construction; set on an insurance start tag and cleared after it is added.
         */
        TFPayIkaInsuranceItem item;

        final String CODE = "code";

        final String MSG = "msg";

        final String INSURANCES = "insurances";

        final String INSURANCE = "insurance";

        final String TICKETKEY = "ticketKey";

        final String NAME = "name";

        final String AMOUNT = "amount";

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName.equals(INSURANCE)) {
                adapter.add(item);
                item = null;
            } else if (localName.equals(MSG)) {
                this.adapter.setErrorDescription(mBuffer.toString());
            }
            super.endElement(uri, localName, qName);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
        	super.startElement(uri, localName, qName, attributes);
        	
        	if(localName.equals(INSURANCES)){
        		// container element, nothing to read
        	}else if(localName.equals(INSURANCE)){
        		item = new TFPayIkaInsuranceItem();
        		item.ticketKey = attributes.getValue(TICKETKEY);
        		item.name = attributes.getValue(NAME);
        		item.amount = attributes.getValue(AMOUNT);
        	}else if (localName.equals(CODE)) {
        		// Reads an attribute named code on the element also named code, not the element's
        		// text.
        		adapter.setCode(attributes.getValue(CODE));
            }
        }

}
