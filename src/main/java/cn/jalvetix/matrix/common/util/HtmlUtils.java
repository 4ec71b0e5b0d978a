/*
 * Provides static helpers for parsing HTML with the jsoup library and for buffering input streams.
 * The stream parsing overloads differ only in charset (UTF-8, one given by the caller, or GB2312).
 * Each catches any exception, prints it and returns null, so callers must check for null. The
 * third argument to Jsoup.parse is the base URI used to resolve relative links. runSelector and
 * regex then pull parts out of a parsed document or raw text.
 */
package cn.jalvetix.matrix.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.jalvetix.train.util.LogUtils;

public class HtmlUtils {
	/**
	 * Jsoup parse InputStream like web browser.
	 * 
	 * @param in
	 * @return
	 */
	public static Document jsoupParse(InputStream in) {
		LogUtils.e("jsoup", "jsoupParse(InputStream in)");
		Document doc = null;
		try{
		 doc =Jsoup.parse(in, "UTF-8",
				"/mnt/sdcard/Android/data/cn.jalvetix.matrix/cache/tf_jsoup.temp");
		}catch(Exception e){
			e.printStackTrace();
		}
		return doc;
	}

	public static Document jsoupParse(InputStream in, String charset) {
		LogUtils.e("jsoup", "jsoupParse(InputStream in)");
		Document doc =null;
		try{
		 doc = Jsoup.parse(
				in,
				charset,
				"/mnt/sdcard/Android/data/cn.jalvetix.matrix/cache/tf_jsoup.temp");
		}catch(Exception e){
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Jsoup parse web page like web browser.
	 * 
	 * @param url
	 * @param rule
	 * @return
	 */
	public static Elements jsoupParse(String url, String[] rule) {

		// Downloads the page with a 10-second timeout and returns all of its font elements,
		// logging each one; it returns null on any failure.
		LogUtils.e("jsoup", "jsoupParse(String url, String[] rule)");
		Elements ret = null;
		try {
			Document doc = Jsoup.connect(url).timeout(10 * 1000).get();
			Elements elements = doc.getElementsByTag("font");
			for (Element e : elements) {
				LogUtils.d("jsoup", "e.nodeName()=" + e.nodeName());
				LogUtils.d("jsoup", "e.outerHtml()=" + e.outerHtml());
				LogUtils.d("jsoup", "e.attr(src)=" + e.attr("src"));
				LogUtils.d("jsoup", "e.data()=" + e.data());
				LogUtils.d("jsoup", "e.ownText()=" + e.ownText());
				LogUtils.d("jsoup", "e.text()=" + e.text());
			}
			ret = elements;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static Document jsoupParseGB2312(InputStream in) {
		LogUtils.e("jsoup", "jsoupParse(InputStream in)");
		Document doc = null;
		try {
			doc = Jsoup
					.parse(in, "GB2312",
							"/mnt/sdcard/Android/data/cn.jalvetix.matrix/cache/tf_jsoup.temp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Returns the text of the first match only, e.g. pattern "\\d+" on "a12b34" gives "12".
	 */
	public static String regex(String datas, String str) {
		Pattern pattern = Pattern.compile(str);
		Matcher m = pattern.matcher(datas);
		// Null when the pattern matches nowhere in datas.
		String temp = m.find() ? m.group() : null;
		LogUtils.d("regex", "temp=" + temp);
		return temp;
	}

	public static Elements runSelector(Document doc, String selector) {
		// Selects across all elements of the document.
		return doc.getAllElements().select(selector);
	}

	public static Elements runSelector(Elements eleInput, String selector) {
		// Null elements select nothing.
		if (eleInput == null) {
			return null;
		}
		return eleInput.select(selector);
	}

	/**
	 * Reads to the end in 4 KB chunks and decodes the whole buffer as UTF-8 only once at the end,
	 * so multi-byte characters split across chunks still decode correctly; returns null on
	 * IOException.
	 */
	public static String streamToString(InputStream in) {
		try {
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			int byteread = 0;
			byte[] buffer = new byte[4096];
			while ((byteread = in.read(buffer)) != -1) {
				sb.write(buffer, 0, byteread);
			}
			LogUtils.d("streamToString()", "sb=" + sb);
			return sb.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the stream fully, logging each chunk, and returns a new in-memory stream over the same
	 * bytes so the caller can still parse the content. On IOException it returns the original
	 * stream, which may already be partly read.
	 */
	public static InputStream xmlLog(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int byteread = 0;
			byte[] buffer = new byte[4096];
			while ((byteread = in.read(buffer)) != -1) {
				LogUtils.d("XML", "" + new String(buffer, 0, byteread));
				out.write(buffer, 0, byteread);
			}
			in = new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
}
