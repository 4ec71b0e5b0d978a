/*
 * Provides logging helpers in which d, e and i have empty bodies and discard their messages, while
 * w writes to the Android log. xml copies a stream into memory, passing each chunk to d.
 * writeFiles appends a message to a text file named after the tag by reading the old contents and
 * rewriting the whole file.
 */
package cn.jalvetix.matrix.common.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

public class LogUtils {

    public static void d(String tag, String msg){
    }
    
    public static void e(String tag, String msg){
    }
    
    public static void i(String tag, String msg){
    }

    public static void w(String tag, String msg) {
		Log.w(tag, msg); 
	}
	
	/**
	 * Returns a new stream over the copied bytes so the content can still be read after logging;
	 * on IOException it returns the partly read original.
	 */
	public static InputStream xml(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int byteread = 0;
			byte[] buffer = new byte[4096];
			while ((byteread = in.read(buffer)) != -1) {
				d("XML", "" + new String(buffer, 0, byteread));
				out.write(buffer, 0, byteread);
			}
			in = new ByteArrayInputStream(out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	public static void writeFiles(String tag,String msg){
		FileOutputStream out = null;
		OutputStreamWriter writer = null;
		try {
			String dir = "/mnt/sdcard/Android/data/cn.jalvetix.matrix/";
	        File dirFile = new File(dir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			e(tag, "dir=" + dir);
			// One file per tag, named with the tag followed by "_test.txt" in that directory.
			File file = new File(dir + tag + "_test.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			// Reads the old contents in full, appends msg with no separator and writes all of it
			// back, so each call rewrites the whole file.
			FileInputStream fi = new FileInputStream(file);
			StringBuilder sbOld = new StringBuilder();
			int byteread = 0;
			byte[] buffer = new byte[4096];
			while ((byteread = fi.read(buffer)) != -1) {
				String str = new String(buffer, 0, byteread);
				sbOld.append(str);
			}
			
			sbOld.append(msg);

			out = new FileOutputStream(file);
			writer = new OutputStreamWriter(out);
			writer.write(sbOld.toString());// 写入到文件中
			writer.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the writer before the underlying stream it wraps.
			try {
				if (writer != null) {
					writer.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
