/*
 * A DefaultHttpClient whose connection timeout and socket read timeout are both set to 3000
 * milliseconds in its constructor.
 */
package cc.fuze.forksoverknives.util;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TOHttpClient extends DefaultHttpClient {
	/**
	 * Field initializers run after super() and before the rest of the constructor, so this value
	 * is already set when it is read.
	 */
	int timeOut = 3000;
	
	public TOHttpClient() {
		super();
		final HttpParams httpParams = this.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, timeOut);
		HttpConnectionParams.setSoTimeout(httpParams, timeOut);
	}
}
