/*
 * Holds the settings of one network action (request parameters, POST flag, encoding, dialog and
 * delay options, manual or automatic run) and turns its response into parsed results.
 * netRequestBack wraps the response stream in a new DataItem in the form chosen by the
 * setBackData* methods. It then passes that same DataItem to each ParserItem in list order, and
 * each parser stores its own result in DataItemStorage. setParseEncode and the setBackData* choice
 * must be made before netRequestBack, since they decide how the stream is read.
 */
package cn.jalvetix.matrix.train.rules;

import cn.jalvetix.matrix.common.util.HtmlUtils;
import cn.jalvetix.matrix.model.item.train.TFParamItem;

import com.jalvetix.train.util.LogUtils;
import com.jalvetix.train.util.StringUtils;

import java.io.InputStream;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ActionItem {

	private final static String tag = "ActionItem";

	private static final int RUN_HAND = 1;
	private static final int RUN_AUTO = 2;
	/**
	 * Defaults to automatic; only isRunTypeAuto reads it here.
	 */
	private int runType = RUN_AUTO;
	public List<TFParamItem> paramList;
	// 解析器链，可能会为null
	public List<ParserItem> htmlParserList;

	
	private static final int BACK_STREAM = 1;
	private static final int BACK_ELEMENT = 2;
	private static final int BACK_STRING = 3;
	private DataItem backData;
	/**
	 * Selects how netRequestBack packs the response, with parsed HTML elements as the default.
	 */
	private int backDataType = BACK_ELEMENT;

	public String actionKey = null;

	private String mEncode = null;
	private boolean mIsKeepDlg = false;
	private boolean mIsShowDlg = false;
	/**
	 * -1 means no delay was configured, and is also the value a non-numeric input resets it to.
	 */
	private int mDelayRunTime = -1;
	private boolean mIsPost = true;
	private boolean mIsEncode = true;

	public ActionItem(List<TFParamItem> tfpList, List<ParserItem> htmlpList) {
		this.paramList = tfpList;
		this.htmlParserList = htmlpList;
	}

	public ActionItem() {
	}

	public boolean getIsEncode() {
		return this.mIsEncode;
	}

	public String getParseEncode() {
		return this.mEncode;
	}

	public boolean getPost() {
		return this.mIsPost;
	}

	public int getdelayTime() {
		return this.mDelayRunTime;
	}

	public boolean isKeepDialog() {
		return mIsKeepDlg;
	}

	public boolean isRunTypeAuto() {
		return runType == RUN_AUTO;
	}

	public boolean isShowDialog() {
		return this.mIsShowDlg;
	}

	public void netRequestBack(InputStream is) {
		// A fresh DataItem is made for each response, so a second call replaces the earlier data
		// rather than adding to it.
		this.backData = new DataItem();
		if (backDataType == BACK_STREAM) {
			this.backData.setInputStreamData(is);
		} else if (backDataType == BACK_ELEMENT) {
			Document doc = null;
			if (mEncode != null) {
				doc = HtmlUtils.jsoupParse(is, mEncode);
			} else {
				doc = HtmlUtils.jsoupParse(is);
			}

			// Stays null when parsing gave no document, so the parsers then receive DATA_ELEMENTS
			// with null elements.
			Elements es = null;
			if (doc != null) {
				LogUtils.e(tag, "doc.text()=" + doc.text());
				es = doc.children(); // 根节点，一般是html
				LogUtils.e(tag, "es.text()=" + es.text());
			}
			this.backData.setElementsData(es);
		} else if (backDataType == BACK_STRING) {
			this.backData.setStringData(StringUtils.streamToString(is));
		}

		// 每个解析器依次处理返回的数据并保存结果
		if (this.htmlParserList != null) {
			for (ParserItem htmlParserItem : this.htmlParserList) {
				htmlParserItem.setRunSave(backData);
			}
		}
	}

	public void setBackDataElements() {
		this.backDataType = BACK_ELEMENT;
	}

	public void setBackDataStream() {
		this.backDataType = BACK_STREAM;
	}

	public void setBackDataString() {
		this.backDataType = BACK_STRING;
	}

	/**
	 * Anything but exactly "N", including null, turns encoding on.
	 */
	public void setIsEncode(String s) {
		if (s != null && s.equals("N")) {
			this.mIsEncode = false;
		} else {
			this.mIsEncode = true;
		}
	}

	/**
	 * Unlike the other flags, this one is on only for exactly "Y"; null or any other value turns
	 * it off.
	 */
	public void setKeepDialog(String s) {
		if (s != null && s.equals("Y")) {
			mIsKeepDlg = true;
		} else {
			mIsKeepDlg = false;
		}
	}

	public void setParamList(List<TFParamItem> paramList) {
		this.paramList = paramList;
	}

	public void setParseEncode(String s) {
		this.mEncode = s;
	}

	public void setParserList(List<ParserItem> parserList) {
		this.htmlParserList = parserList;
	}

	public void setPost(String s) {
		if (s != null && s.equals("N")) {
			this.mIsPost = false;
		} else {
			this.mIsPost = true;
		}
	}

	public void setRunTypeAuto() {
		this.runType = RUN_AUTO;
	}

	public void setRunTypeHand() {
		this.runType = RUN_HAND;
	}

	public void setShowDialog(String s) {
		if (s != null && s.equals("N")) {
			this.mIsShowDlg = false;
		} else {
			this.mIsShowDlg = true;
		}
	}

	/**
	 * Null or empty keeps the current value; "500" gives 500, while "abc" throws
	 * NumberFormatException, which is caught and resets the delay to -1.
	 */
	public void setdelayTime(String s) {
		try {
			if (s != null && s.length() > 0) {
				this.mDelayRunTime = Integer.valueOf(s);
			}
		} catch (Exception e) {
			mDelayRunTime = -1;
			e.printStackTrace();
		}
	}
}
