/*
 * Adds a send call to IService; its type codes are offset by 256, so ORDER is 258, not 3.
 */
package cn.jalvetix.matrix.service;

import cn.jalvetix.matrix.model.NetworkManager;
import cn.jalvetix.matrix.model.param.MTHttpParams;

public interface IUploadService<E> extends IService<E> {

	int USER = 1 + 256;

	int ORDER = 2 + 256;

	int COMMENT = 3 + 256;

	int sendData2Server(MTHttpParams params, NetworkManager.OnHttpDownloadListener outListener);
}
