/*
 * Collects feedback text and sends it to a remote API with the logged-in username and the device's
 * Android ID. A tap on send checks the trimmed text and the network state, then starts
 * FeedBackTask, which POSTs a JSON payload on a worker thread and parses the reply. Results come
 * back to the hand Handler as arg1 codes: 1 thanks the user and closes the screen, 3 reports
 * failure, and 9 reports no network. Back and cancel both just finish the activity.
 */
package com.melriNor.ui.set;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melriNor.R;
import com.melriNor.been.Logininfo;
import com.melriNor.util.Tools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackView extends Activity {

    private Logininfo logininfo;
	private EditText value;
    private Button send;
	private Button back;
	private Button cancel;
	
	private String Value = null;
	private String email = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback);
        // Shows the soft keyboard as soon as the screen opens, so the user can start typing at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        init();
	}
    
    //初始化
	private void init() {
		logininfo = new Logininfo(getApplicationContext());
		value = (EditText)findViewById(R.id.feedback_content);
		send = (Button)findViewById(R.id.feedback_send);
		back = (Button) findViewById(R.id.feedback_back);
		cancel = (Button) findViewById(R.id.feedback_cancel);
		
		//使EditView可获得焦点
		value.setFocusable(true);
		value.setFocusableInTouchMode(true);
		
		//对按钮做标记
		send.setTag(0);
		// OnClick casts each tag to Integer, so every button that shares the listener needs a tag:
		// 0 sends and 1 closes.
		back.setTag(1);
		cancel.setTag(1);
		
		//设置监听
		OnClick onclick = new OnClick();
		send.setOnClickListener(onclick);
		back.setOnClickListener(onclick);
		cancel.setOnClickListener(onclick);
	}
	
	//按钮监听类
	class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			int num = (Integer) v.getTag();
			
			if(num == 0){
				// The text is trimmed, so input of only spaces counts as empty.
				Value = value.getEditableText().toString().trim();
				if(Value == null || Value.equals("")){
					Toast.makeText(FeedBackView.this, "反馈内容不能为空", Toast.LENGTH_LONG).show();
				}else{
					// isNet posts the no-network toast when the check returns 0, and the task
					// starts for any non-zero result, so the two calls split the same condition.
					isNet();
					if (Tools.IsNetWork(getApplicationContext()) != 0) {
						new FeedBackTask().execute();
					}
				}
			}
			
			if(num == 1){
				finish();
			}
		}
	}
	
	//判断是否能上网
	public void isNet(){
		   int n = 0;
		   n = Tools.IsNetWork(getApplicationContext());
		   if (n==0){
	
			   Message message = new Message();
			   // arg1 9 selects the no-network toast in hand.
			   message.arg1 = 9;
			   hand.sendMessage(message);
		   }
	   }
	
	/**
	 * The field initializers run when new FeedBackTask() is called on the UI thread, so the
	 * username, Android ID and edit text are read there, before doInBackground starts.
	 */
	class FeedBackTask extends AsyncTask<Void, String, String>{
        public String url = "http://www.shop.example/Api/index/project_id/7/";  
        public String username = logininfo.getUsername();
        public String code = Settings.Secure.getString(FeedBackView.this.getContentResolver(), Settings.Secure.ANDROID_ID);
        public String content = value.getEditableText().toString().trim();
        
        @Override  
	    protected String doInBackground(Void... params) {
        	// 字段值经转义后再拼接，避免引号等字符破坏JSON
        	String value = "{"+ "\"get\":\"feedBack\",\"username\":"+ JSONObject.quote(username.trim()) +",\"code\":"+JSONObject.quote(code.trim())+",\"content\":"+JSONObject.quote(content.trim())+"}";
		   	System.out.println("Value" +  value);
        	     
	        HttpPost post = new HttpPost(url);  
	        DefaultHttpClient client = new DefaultHttpClient(); 
	            HttpParams httpParams = client.getParams();
	            // Read and connect both time out after 10000 ms.
	            httpParams.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 10000); 
	            httpParams.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);//连接超时，单位毫秒 
	          
	        //新建一个NameValuePair列表，用于存储欲传递的参数  
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
	        
	        // The JSON is sent as one URL-encoded form field named parameter. Inside this method
	        // the local value string hides the EditText field of the same name.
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
	            // obtainMessage(0, 3, 0) sets what to 0 and arg1 to 3, so an I/O failure shows the
	            // same failure toast as a rejected reply.
	            hand.sendMessage(hand.obtainMessage(0, 3, 0));
	            return null;
	        } finally {
	            // Runs before each return above, so the client is shut down on every path.
	            client.getConnectionManager().shutdown();
	        }  
	        
	        String str = null;
	        
	        //解析返回的json
	        try {
	        	// result stays null after a non-200 status, which skips parsing and leaves str
	        	// null.
	        	if (result != null) {
					JSONObject jo = new JSONObject(result);
					str = jo.getString("response");
	        	}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        //反映结果
	        
	        Message message = new Message();
	        // Success requires the response field to equal "0" after trimming: {"response":"0"}
	        // gives arg1 1, while {"response":"1"}, a missing key or unparsable JSON gives arg1 3.
	        if(str != null && str.trim().equals("0")){
	     	   message.arg1 = 1;
	        }else{
	     	   message.arg1 = 3;
	        }
	        hand.sendMessage(message);
	        
			return null;
		} 
  }
	
	/**
	 * Built as an instance field, so it binds to the looper of the thread that constructs the
	 * activity, which is the main thread. isNet and the task both post here, and only arg1 is
	 * read.
	 */
	Handler hand = new Handler(){

	       @Override
	       public void handleMessage(Message msg) {
	    	   int backValue = msg.arg1;
	    	   if(backValue == 1){
               Toast.makeText(FeedBackView.this, "非常感谢您的反馈", Toast.LENGTH_LONG).show();
               // The screen closes only on success, so a failed send keeps the typed text for
               // another try.
               finish();
	    	   }
	    	   if(backValue == 3){
	    		   Toast.makeText(FeedBackView.this, "反馈失败", Toast.LENGTH_LONG).show();	   
	    	   }
	    	   if(backValue == 9){
	    		   Toast.makeText(FeedBackView.this, "网络不给力，请稍后再试！", Toast.LENGTH_LONG).show();
	    	   }
	       }	
	   };
}
