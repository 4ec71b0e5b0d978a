/*
 * Fetches the rules XML through NetworkManager, writes the downloaded stream to the file
 * "cacheruleika" in the context's cache directory, then parses that file with TFRulesParser into
 * the adapter handed out by getAdapter(). getDataFromService starts the task and remembers its id,
 * and NetworkManager later calls back onDataParse on this object, which acts only for that id.
 * setContext must be called before onDataParse, since both the save and the parse reach the cache
 * directory through mContext.
 */
package cn.jalvetix.matrix.train.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import cn.jalvetix.matrix.common.util.LogUtils;
import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.item.train.TFActionListItem;
import cn.jalvetix.matrix.model.param.MTHttpParams;
import cn.jalvetix.matrix.model.parser.adapter.train.TFActionAdapter;
import cn.jalvetix.matrix.model.parser.adapter.train.TFTemplateAdapter;
import cn.jalvetix.matrix.model.parser.train.TFRulesParser;
import cn.jalvetix.matrix.service.BasicService;

import com.jalvetix.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Downloads the rules XML, caches it in the file "cacheruleika" of the cache dir and parses it into
 * the TFActionAdapter returned by getAdapter().
 */
public abstract class TFRulesService extends
        BasicService<TFActionListItem, TFActionAdapter> {

	private static final String TAG = TFRulesService.class.getSimpleName();
	
	/**
	 * Used both as the SharedPreferences file name and as the key inside it for the stored rules
	 * version.
	 */
	private static final String SP_RULES_VERSION = "sp_rules_version";
	
    /**
     * Stays -1 until a download is started; onDataParse compares incoming task ids with it so that
     * callbacks for other tasks are ignored.
     */
    private int mGetRulesXMLTaskId = -1;
    private TFActionAdapter adapter = new TFActionAdapter();
    private TFTemplateAdapter mTemplateAdapter = new TFTemplateAdapter();
    private Context mContext;

    /**
     * Passes this service, not the given dataParser, as the task's parser, so the downloaded
     * stream arrives in onDataParse; the dataParser argument is not used here.
     */
    @Override
    public int getDataFromService(MTHttpParams params,
            NetworkManager.OnHttpDownloadListener httpListener, NetworkManager.OnDataParseListener dataParser) {

        // 获取XML任务
        mGetRulesXMLTaskId = NetworkManager.instance().getXML(
                NetworkManager.getTask(params, httpListener, this));
        return mGetRulesXMLTaskId;
    }

    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

    public TFActionAdapter getAdapter() {
        return adapter;
    }

    @Override
    public String onDataParse(int taskId, InputStream input) {
        // Returns "Success" only when the task id matches and the cached file parses without SAX
        // or I/O errors; every other case returns null, which callers can treat as failure.
        Logger.w("onDataParse() -- start");
        String result = null;
        if (taskId == mGetRulesXMLTaskId) {
            Logger.w("onDataParse() -- id == mGetRulesXmlTaskId");
            // 先缓存到本地文件，再从缓存文件解析规则
            saveCacheRule(input);
            InputStream inputStream = null;
            try {
                // Parsing reads the cache file rather than the network stream, which saveCacheRule
                // has already consumed and closed; if the copy threw, the file holds whatever was
                // last written to it.
                inputStream = new FileInputStream(new File(mContext.getCacheDir(), "cacheruleika"));
                // TFRulesParser fills the shared adapter in place, so getAdapter() reflects the
                // result once this returns.
                Xml.parse(inputStream, Xml.Encoding.UTF_8, new TFRulesParser(
                        adapter));
                Logger.w("onDataParse() -- adapter.size is " + adapter.size());
                result = "Success";
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // inputStream stays null when the file cannot be opened, so the close is guarded.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return result;
    }
    
    /**
     * Copies the whole input into "cacheruleika" in 1 KB chunks. It replaces any earlier copy, and
     * the input stream is closed at the end.
     */
    private void saveCacheRule(InputStream input){
    	try {
    		byte[] buffer = new byte[1024];
    		BufferedInputStream bis = new BufferedInputStream(input);
    		// FileOutputStream truncates an existing file, which is how each download replaces the
    		// previous rules.
    		FileOutputStream fos = new FileOutputStream(new File(mContext.getCacheDir(), "cacheruleika"));
    		int size = -1;
    		// read returns -1 at end of stream; writing only size bytes keeps a short last chunk,
    		// say 300 bytes, from carrying over stale bytes left in the buffer.
    		while ((size = bis.read(buffer)) != -1) {
    			fos.write(buffer, 0, size);
    		}
    		fos.flush();
    		fos.close();
    		bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Writes sourceXml to the cache file only when the stored version is missing or differs from
     * curVersion; an equal version leaves both the preference and the file untouched.
     */
    private void saveCacheRule(String sourceXml,String curVersion){
    	try {
    		SharedPreferences sPref = mContext.getSharedPreferences(SP_RULES_VERSION, Context.MODE_PRIVATE);
    		String sVersion = sPref.getString(SP_RULES_VERSION, null);
    		if(sVersion == null || !sVersion.equals(curVersion)){
    			//save ruleVersion in SharePrefrece
    			SharedPreferences.Editor edit = sPref.edit();
    			// The version is committed before the file is written, so if the write later
    			// throws, the stored version already names curVersion.
    			edit.putString(SP_RULES_VERSION, curVersion);
    			edit.commit();
    			String catchRuleXmlPath = mContext.getCacheDir().getAbsolutePath() + File.separator + "cacheruleika";
    			File fileRule = new File(catchRuleXmlPath);
    			// Either branch ends with a new empty file before the bytes are written.
    			if(!fileRule.exists()){
    				fileRule.createNewFile();
    			}else{
					fileRule.delete();
    				fileRule.createNewFile();
    			} 
    			FileOutputStream fos = new FileOutputStream(fileRule);
    			fos.write(sourceXml.getBytes());
    			fos.flush();
    			fos.close();
    			LogUtils.e(TAG, "saveCacheRule():catchRuleXmlPath="+catchRuleXmlPath);
    		} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
