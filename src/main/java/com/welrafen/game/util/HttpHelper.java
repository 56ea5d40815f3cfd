/*
 * Shared helper for blocking HTTP GET and POST calls that return the response body as a UTF-8
 * string. getInst returns a lazily created single instance. initHelper must supply the
 * ConnectivityManager before any request, since manager starts null. Each request calls
 * detectProxy and getNetworkType to decide whether to use the system HTTP proxy, which happens
 * only on the WAP APNs named in APNNet. splitXml pulls one tag's text out of a response.
 */
package com.welrafen.game.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public class HttpHelper {
	
	private static HttpHelper helper = null;
	private HttpHelper() {
		
	}
	private ConnectivityManager manager;
	public void initHelper(ConnectivityManager manager) {
		this.manager = manager;
	}
	/**
	 * Created on the first call; every later call returns the same instance, so initHelper's
	 * manager is shared by all callers.
	 */
	public static final HttpHelper getInst() {
		if(helper==null) {
			helper = new HttpHelper();
		}
		return helper;
	}
	/**
	 * Both timeouts are in milliseconds, so 30000 means 30 seconds for connecting and for each
	 * read.
	 */
	private int connectTimeout = 30000;
	private int readTimeout = 30000;
	private Proxy mProxy = null;
	/**
	 * Sets mProxy only when a default proxy host exists; a null host leaves any earlier proxy in
	 * place.
	 */
	private void detectProxy() {
		String proxyHost = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		if(proxyHost != null) {
			InetSocketAddress sa = new InetSocketAddress(proxyHost,port);
			mProxy = new Proxy(Proxy.Type.HTTP,sa);
		}
	}
	/**
	 * Unlike httpPost, this method lets every failure, from a malformed URL to an I/O error,
	 * propagate to the caller.
	 */
	public String httpGet(String path) throws Exception {

			String res = null;
			this.detectProxy();
			URL url = new URL(path);
			HttpURLConnection httpURLConnection;
			String type = getNetworkType();
			// The proxy is used only if one was detected and the APN equals cmwap, 3gwap or uniwap
			// exactly; all other networks connect directly.
			if(mProxy != null && type != null && (type.equals(APNNet.CMWAP) || type.equals(APNNet.GWAP_3) || type.equals(APNNet.UNIWAP))) {
				httpURLConnection = (HttpURLConnection) url.openConnection(mProxy);
			} else {
				httpURLConnection = (HttpURLConnection) url.openConnection();
			}
			httpURLConnection.setDoOutput(false);
			httpURLConnection.setConnectTimeout(connectTimeout);
			httpURLConnection.setReadTimeout(readTimeout);

			InputStream is = httpURLConnection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			int len;
			// Reads in 128-byte chunks until read returns -1; a read of 0 adds nothing and the
			// loop goes on.
			while (true) {
				len = is.read(buffer);
				if (len > 0)
					bos.write(buffer, 0, len);
				if (len == -1)
					break;
			}
			buffer = bos.toByteArray();
			// An empty body leaves res null, whereas httpPost returns "" in the same case.
			if (buffer != null && buffer.length > 0) {
				res = new String(bos.toByteArray(), "UTF-8");
			}
			is.close();
			Log.i("httphelper", String.valueOf(res));
			httpURLConnection.disconnect();
			
			return res;
	}

	/**
	 * Returns null when data is null or when any exception is thrown (its stack trace is printed);
	 * otherwise it returns the body decoded as UTF-8.
	 */
	public String httpPost(String path, byte[] data) {
		String res = null;
		if (data != null) {
			try {
				this.detectProxy();
				URL url = new URL(path);
				HttpURLConnection httpURLConnection;
				String type = getNetworkType();
				if(mProxy != null && type != null && (type.equals(APNNet.CMWAP) || type.equals(APNNet.GWAP_3) || type.equals(APNNet.UNIWAP))) {
					httpURLConnection = (HttpURLConnection) url.openConnection(mProxy);
				} else {
					httpURLConnection = (HttpURLConnection) url.openConnection();
				}
				
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setConnectTimeout(connectTimeout);
				httpURLConnection.setReadTimeout(readTimeout);
				// The header carries the byte count as text, so a 42-byte payload sends "42".
				httpURLConnection.setRequestProperty("Content-length", ""
						+ data.length);

				OutputStream outputStream = httpURLConnection.getOutputStream();
				outputStream.write(data);
				outputStream.flush();
				outputStream.close();

				InputStream is = httpURLConnection.getInputStream();
				int len;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[128];
				while (true) {
					len = is.read(buffer);
					if (len > 0)
						bos.write(buffer, 0, len);
					if (len == -1)
						break;
				}
				buffer = bos.toByteArray();
				res = new String(buffer, "utf-8");
				bos.close();
				is.close();
				httpURLConnection.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Returns the text between the first startTag and the first endTag: "<a>5</a>" with "<a>",
	 * "</a>" gives offset 3, end 5, result "5". Both tags must be present, with the start tag
	 * first.
	 */
	public String splitXml(String xml, String startTag,String endTag) {
		int offset = xml.indexOf(startTag);
		offset+=startTag.length();
		int end = xml.indexOf(endTag);
		String res = xml.substring(offset, end);
		return res;
	}
	
	/**
	 * Never returns null: a fixed message stands in when no network is active or when it reports
	 * no extra info, and that message never matches an APNNet name.
	 */
	public String getNetworkType() {
		NetworkInfo info =  manager.getActiveNetworkInfo();
		String apn;  
		if(info!=null){
			apn=info.getExtraInfo();
			if(apn==null){
				apn="取不到移动网络信号";
			}
		}else{
			apn="取不到网络信号";
		}
		return apn;
	}
	/**
	 * The APN names httpGet and httpPost compare against; only the three WAP entries turn on the
	 * proxy.
	 */
	public static class APNNet {
		public static String CMWAP = "cmwap";
		public static String CMNET = "cmnet";
		public static String GWAP_3 = "3gwap";
		public static String GNET_3 = "3gnet";
		public static String UNIWAP = "uniwap";
		public static String UNINET = "uninet";
	}

}
