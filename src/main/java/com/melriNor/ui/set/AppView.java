/*
 * Lists recommended software fetched from a remote API and opens an entry's URL when it is tapped.
 * onCreate builds a Handler on the UI thread, then either posts a network-failure message at once
 * or starts FeedBackTask, which sends the request on a worker thread. The task hands the parsed
 * result back through the Handler as MSG_GET_DATA, and the Handler installs a SoftAdapter over
 * that list. The same list field later turns item taps into URLs. Every message the Handler
 * receives first dismisses the progress dialog held by Tools.
 */
package com.melriNor.ui.set;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melriNor.R;
import com.melriNor.adapter.SoftAdapter;
import com.melriNor.been.MoreSoftInfo;
import com.melriNor.manager.BaseActivity;
import com.melriNor.util.JsonParseUtil;
import com.melriNor.util.Tools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AppView extends BaseActivity{

	/**
	 * Message codes read by handler: MSG_NET_FAIL shows a toast, and MSG_GET_DATA carries the
	 * parsed list in obj.
	 */
	private static final int MSG_NET_FAIL = 0;
	private static final int ACT_GET_DATA = 1;
	private static final int MSG_GET_DATA = 2;
	private ListView listView;
	private SoftAdapter adapter;
	private Button back;
	private Handler handler;
	/**
	 * Set only when MSG_GET_DATA arrives and null until then; the list view has no adapter before
	 * that, so there are no rows to tap.
	 */
	private ArrayList<MoreSoftInfo> list = null;
	private MoreSoftInfo soft;
	
    public HashMap<String,Bitmap> imagesCache = new HashMap<String, Bitmap>();
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.soft);
		initView();
		
		// Created in onCreate, so it binds to the UI thread's looper; FeedBackTask posts to it
		// from its worker thread, so the adapter is set on the UI thread.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Tools.dismissProgressDialog();
				switch (msg.what) {
				case MSG_NET_FAIL :
					Tools.setToast(AppView.this, ""+getString(R.string.net_fail));
					break;
				case MSG_GET_DATA :
					// Unchecked cast: obj is whatever JsonParseUtil.getRecommentSoft returned for
					// the response body.
					list = (ArrayList<MoreSoftInfo>) msg.obj;
					adapter = new SoftAdapter(AppView.this, list);
					listView.setAdapter(adapter);
					break;
				default:
					break;
				}
			};
		};
		
		Message msg = handler.obtainMessage();
		
		// A Tools.IsNetWork result of zero or below counts as offline, so no request is sent and
		// only the failure toast appears.
		if(Tools.IsNetWork(this) <= 0){
			msg.what = MSG_NET_FAIL;
			handler.sendMessage(msg);
			Tools.dismissProgressDialog();
		}else{
			new FeedBackTask().execute();
		}
		
	}
	
	public void initView(){
		listView = (ListView)findViewById(R.id.soft_listview);
		back = (Button)findViewById(R.id.soft_back);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// arg2 is the tapped row position, which matches the index in list because the
				// adapter was built from that same list.
				String itemUrl = list.get(arg2).getUrl();
				// The literal action string is the same value as Intent.ACTION_VIEW, so the system
				// picks an app that can handle the URL.
				Intent browserIntent = new Intent("android.intent.action.VIEW", Uri
		                .parse(itemUrl));
		        startActivity(browserIntent);
			}
		});
		
	}
	
	/**
	 * The String result is always null; results reach the UI through handler rather than through
	 * onPostExecute.
	 */
	class FeedBackTask extends AsyncTask<Void, String, String>{
	        public String url = "http://www.shop.example/Api/index/project_id/7/";  
	        
	        @Override  
		    protected String doInBackground(Void... params) {
			  	// The API takes a JSON command wrapped in a single form field named parameter;
			  	// this command asks for the software list.
			  	String value = "{\"get\":\"getSoft\"}";
	        	     
		        HttpPost post = new HttpPost(url);  
		        DefaultHttpClient client = new DefaultHttpClient(); 
		        
		        HttpParams httpParams = client.getParams();
		        // Read and connect both time out after 10000 ms, so a server that does not answer
		        // ends in an IOException instead of a hang.
		        httpParams.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000); 
		        httpParams.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);//连接超时，单位毫秒
		          
		        //新建一个NameValuePair列表，用于存储欲传递的参数  
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
		        
		        nameValuePairs.add(new BasicNameValuePair("parameter",value));  
		          
		        HttpResponse httpResponse = null;  
		        String result = null;  
		          
		        try {  
		              
		             //请求httppost  
		             post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));  
		              
		                //取得HTTP response  
		            httpResponse = client.execute(post);  
		              
		            //若状态码为200，则请求成功  
		            if (httpResponse.getStatusLine().getStatusCode() == 200) {  
		                //取出返回字符串   
		                result = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
		            }
		        } catch (UnsupportedEncodingException e) {  
		            e.printStackTrace();  
		            return null;
		        }catch (ClientProtocolException e) {  
		            e.printStackTrace();  
		            return null;
		        }catch (IOException e) {  
		            e.printStackTrace();  
		            // An I/O failure such as a timeout makes the UI thread show the
		            // network-failure toast.
		            handler.sendEmptyMessage(MSG_NET_FAIL);
		            return null;
		        } finally {
		            // Runs on every path, including the early returns in the catch blocks, and
		            // releases the client's connections.
		            client.getConnectionManager().shutdown();
		        }  
			
			     //反映结果
		         Message msg = handler.obtainMessage();
				 msg.what = MSG_GET_DATA;
				 // A non-200 status leaves result null, and that null is still passed to the
				 // parser and posted.
				 msg.obj = JsonParseUtil.getRecommentSoft(result);
				 handler.sendMessage(msg);
				return null;
		    } 
	}

}
