/*
 * Static helpers used across the platform: parsing k=v|k=v strings and numbers with fallbacks, and
 * a form-encoded HTTP POST built on getRequestData and dealResponseResult. Others compute a file
 * MD5, read text assets, show toasts from any thread, and cancel the background task held by
 * postTurAsyncTask.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class Util 
{
	public static void closeReader(Reader r)
	{
		if (r == null) return;
		try {
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lines are concatenated without their line breaks; returns null if reading fails, and the
	 * reader is closed either way.
	 */
	public static String dealResponseResult(InputStream inputStream) 
	{  
        String resultData = null;    
        //存放请求到的字符串
        StringBuilder sb = new StringBuilder();  
        BufferedReader reader = null;
        try {
	        String line = "";  
	        reader = new BufferedReader(new InputStreamReader(inputStream));  
	        while((line = reader.readLine())!= null){  
	            sb.append(line);  
	        }  
	        resultData = sb.toString(); 
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	closeReader(reader);
        }
        return resultData; 
    }
	
	/**
	 * Returns the response body on HTTP 200, "" on any other status or an empty body, and null on
	 * an exception, so callers can tell a transport failure apart.
	 */
	public static String doPost(String urlPath, Map<String,String> params, String encode)  
    {  
        String result = "";    //返回的结果
        URL url = null;  
        HttpURLConnection connection = null;  

        //请求参数部分
        String param = getRequestData("POST",params, encode);//得到请求的字符串
        
        try 
        {  
            // With method POST every entry is prefixed by "&", so {a=1,b=2} yields a body like
            // "&a=1&b=2" in map order.
            url = new URL(urlPath);  
            connection = (HttpURLConnection) url.openConnection();  
            connection.setConnectTimeout(15000);//超时时间
            connection.setDoInput(true);  
            connection.setDoOutput(true);  

            //设置请求方式为post
            connection.setRequestMethod("POST");
            
            connection.setUseCaches(false);//不缓存  
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");  
            
            //设置请求的字符长度
            connection.setRequestProperty("Content-Length", String.valueOf(param.getBytes().length));  
            // 往服务器里面发送数据  
            OutputStream os = connection.getOutputStream();  
            // The byte count sent in Content-Length comes from the same default-charset getBytes
            // call as the body written here.
            os.write(param.getBytes());
          
            // Reading the status code completes the exchange and blocks until the server responds.
            int code = connection.getResponseCode();  
            if (code == 200) 
            {  
                result = dealResponseResult(connection.getInputStream());  
                log("post result: " + result);
                result = (result == null) ? "" : result;
            }else{
            	log("post failed: code=" + code);
            	result = "";
            }
        } catch (Exception e) {  
        	e.printStackTrace();
        	log("post failed: " + e.toString());
        	return null;
        }
        return result;  
    } 
	
	/** 文件的 MD5，小写十六进制；文件不存在或读取失败时为 "" **/
	public static String getFileMD5(File file)
	{
		if (!file.isFile()) {
			return "";
		}
		// The file is read in 8192-byte chunks, so a large file never has to fit in memory.
		try (FileInputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Each digest byte becomes two lowercase hex digits, negative bytes included, so
				// the 16-byte MD5 yields a 32-character string.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Returns defValue for null or unparsable text, such as "1.5x".
	 */
	public static float getFloatFromString(String val, float defValue)
	{
		if (val == null) {
			return defValue;
		}
		float ret = defValue;
		try {
			ret = Float.parseFloat(val);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/** 将包括=|的信息串转为map **/
	public static Map<String, String> getInfoMap(String info)
	{
		Map<String, String> minfo = new HashMap<String, String>();
		if (info == null) {
			return minfo;
		}
		// The bar is escaped because split takes a regex.
		String[] infos = info.split("\\|");
		for (int i = 0; i < infos.length; i++)
		{
			int eqIndex = infos[i].indexOf("=");
			// Pieces without "=" or starting with "=" are dropped.
			if (eqIndex > 0) {
				String[] keyValue = infos[i].split("=");
				// This check also drops empty values, because "k=" splits to one element. The
				// stored value is everything after the first "=", so "k=a=b" maps k to "a=b", and
				// a repeated key keeps its last value.
				if (keyValue.length >= 2 && keyValue[0] != null) {
					try {
						String v = infos[i].substring(eqIndex + 1);
						minfo.put(keyValue[0], v);
						Log.d("Util", "[" + keyValue[0] + "] " + v);
					} catch (Exception e) {
						
					}
				}
			}
		}
		return minfo;
	}
	
	/**
	 * Returns defValue for null or unparsable text, including values beyond int range.
	 */
	public static int getIntFromString(String val, int defValue)
	{
		if (val == null) {
			return defValue;
		}
		int ret = defValue;
		try {
			ret = Integer.parseInt(val);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * 拼接请求参数串
	 * @param method 请求方式，GET 时以?开头
	 * @param params
	 * @param encode
	 * @return
	 */
	public static String getRequestData(String method, Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try 
        {
            int size = 0;
            // Values are URL-encoded with the given charset, null values become empty, and keys
            // are appended as they are; an encoding error stops the loop and returns what was
            // built so far.
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                String value = entry.getValue();      
                String encodeval = "";
                if(value!=null)
                {
                	/*  对传入的值进行编码  */
                	encodeval = URLEncoder.encode(value, encode);
                }	
                // httpget 类型
                if ((size == 0) && method.equals("GET"))
                {
                    // Only the first GET entry gets "?", so {a=1,b=2} becomes "?a=1&b=2".
                    stringBuffer.append("?");
                } else { 
                    stringBuffer.append("&"); 
                }  
                //httpget、post定义为统一字符串
                stringBuffer.append(entry.getKey()).append("=").append(encodeval);
                size++;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }  
        
        return stringBuffer.toString();
    }
	
	public static void handlerRemove(){
		postTurAsyncTask.handlerRemove();
	}
	
	private static void log(String data) {
		Log.i("post", data);
	}
	
	public static void postToUserCdnList(String num) 
	{
	}

	/**
	 * Lines are joined without separators; an empty asset gives "" and any failure gives null.
	 */
	public static String readFromAssets(String fileName, Activity activity) { 
		 String result = null; 
		 try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(activity.getResources().getAssets().open(fileName)))) {
			 String line="";
			 result="";
			 while((line = bufReader.readLine()) != null)
				result += line;
			 return result;
		 }catch(Exception e){
			 e.printStackTrace();
			 return null;
		 }
	}

	/**
	 * Posting to the UI thread lets background code show a toast.
	 */
	public static void showToast(final Activity activity, final String s){
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();	
			}
		});
	}


}
