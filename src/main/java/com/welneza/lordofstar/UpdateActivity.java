/*
 * Downloads an update APK over HTTP and opens the system package installer on it, while showing
 * progress in this activity. Callers set the static DownloadUrl, AppVersion and optional
 * languageJson before the activity starts. onCreate builds a per-version save path and runs
 * MyAsyncTask. The task first reads the content length and reuses a complete file if one exists;
 * otherwise it splits the range across blockDownloadThread workers that write numbered temp files,
 * polls their shared byte counter, then joins the parts. Workers and the task report to the UI
 * through progressHandler codes 0–3, and onRestart reopens the installer once a download has
 * finished.
 */
package com.welneza.lordofstar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class UpdateActivity extends Activity
{
	
	
	
	/**
	 * Keys looked up in languageJson by getLanguageContent; when there is no translation, the key
	 * text itself is shown.
	 */
	public final static String LanguageType_checkNet = "checkNet";
	public final static String LanguageType_downLoading = "downLoading";
	public final static String LanguageType_nullUrl = "nullUrl";
	public final static String LanguageType_reTry = "reTry";
	
	 
	private ProgressBar progress;   
	    
	
	private int mCurProgress; 
	/**
	 * Must be set before launch; a null or blank value shows the nullUrl toast and starts no
	 * download.
	 */
	public static String DownloadUrl = "";
	/**
	 * Goes into the file name so each version gets its own APK; initDir deletes update files of
	 * other versions.
	 */
	public static String AppVersion = "";
	
	public static JSONObject languageJson = null;
	
	
	
	private String mSavePath = "/sdcard/download";
	private String mFileName = "slg_update.apk";
	/**
	 * Replaced in onCreate once AppVersion is known; temp parts use this path plus a numeric
	 * suffix.
	 */
	private String mFullSavePath = mSavePath+ "/" + mFileName;
	
	/**
	 * Set only in onPostExecute after a non-null result; onRestart uses it to decide whether to
	 * reinstall.
	 */
	private boolean downlaodEnd = false;
	private TextView mTxtView;
	
	private MyAsyncTask downloadTask;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState)
    {  
        super.onCreate(savedInstanceState);  
        int updateViewID = getResID("update_activity","layout");
        this.setContentView(updateViewID);  
        
        progress = (ProgressBar)findViewById(getResID("progressBar1","id"));  
        mTxtView = (TextView)findViewById(getResID("textView1","id"));
        
        
        
        // For example, AppVersion "1.3" gives /sdcard/download/slg_update_1.3.apk.
        mFileName = "slg_update_"+UpdateActivity.AppVersion+".apk";
    	mFullSavePath = mSavePath+ "/" + mFileName;
        
		if(DownloadUrl != null && !DownloadUrl.trim().isEmpty())
		{
			// An AsyncTask instance can be executed only once, so the task is created here and run
			// a single time per activity instance.
			if(downloadTask == null)
			{
				downloadTask = new MyAsyncTask();
			}
			downloadTask.execute(DownloadUrl);
		}else
		{
			Toast.makeText(this, getLanguageContent(UpdateActivity.LanguageType_nullUrl), Toast.LENGTH_SHORT).show();
		}
		
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	}
    
    protected void onRestart()
    {
    	super.onRestart();
    	// If the user comes back from the installer without finishing, returning to this activity
    	// opens the installer again while the file still exists.
    	if(downlaodEnd){
    		File file = new File(mFullSavePath);
    		if(file.exists())
    		{
    			installAPK();
    		}
    	}
    }
    
    /**
     * Looks up a resource by name and type at runtime and returns 0 when it is not found. Callers
     * pass the result straight to setContentView or findViewById.
     */
    public int getResID(String name, String type){

        int resID = getResources().getIdentifier(name, type, getPackageName());
        if (resID <= 0) {
            Log.i("unity", "\ufffd\u04b2\ufffd\ufffd\ufffd\ufffd\ufffd\u0534" + name);
        } else {
        	Log.i("unity", "\ufffd\ufffd\u0534ID : " + name + resID);
        }
        return resID;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	return false;
    }
    
    @Override
    public void onBackPressed() {
    	// Left empty so the back key cannot close the screen during the download.
    	return;
    }
    
    /**
     * Created as a field on the main thread, so messages sent from the task and worker threads run
     * their UI changes on the main thread. Code 0 refreshes the bar, title and size text; 1 sets
     * the bar to totalLength; 2 and 3 show toasts.
     */
    private Handler progressHandler = new Handler(){
        public void handleMessage(Message msg) {
        	switch(msg.what){
        		case 0:
        			progress.setProgress(mCurProgress);
        			// The downLoading text is used as a format string with mCurProgress as its
        			// argument, so a translation must hold one integer placeholder.
        			setTitle(String.format(getLanguageContent(UpdateActivity.LanguageType_downLoading), mCurProgress));
        			// Integer division truncates; for example 1,536,000 of 3,072,000 bytes shows
        			// "1500KB/3000KB".
        			mTxtView.setText(readLength/1024+"KB/" + totalLength/1024+"KB");
		            break;   
	            case 1: 
	            	progress.setProgress(totalLength);
	                break; 
	            case 2:
	            	Toast.makeText(UpdateActivity.this, getLanguageContent(UpdateActivity.LanguageType_checkNet), Toast.LENGTH_SHORT).show();
	            	break;
	            case 3:
	            	Toast.makeText(UpdateActivity.this, getLanguageContent(UpdateActivity.LanguageType_reTry), Toast.LENGTH_LONG).show();
	            	break;
        	}
        }  
         
    };  
     
     
     /**
      * Points an ACTION_VIEW intent at the saved file with the package-archive MIME type, so the
      * system installer handles it.
      */
     private void installAPK(){
     	Intent intent = new Intent(Intent.ACTION_VIEW);
     	intent.setDataAndType(Uri.fromFile(new File(mFullSavePath)),  
                 "application/vnd.android.package-archive");
         startActivity(intent);  
     }
     
     /*
      * 资源文件相关
      */
     public String getLanguageContent(String type){
 		// Falls back to the key when languageJson is null, lacks the key, or getString throws.
 		String desc = type;
 		if(languageJson != null)
 		{
 			try{
 				if(languageJson.has(type)){
 					desc = languageJson.getString(type);
 				}else
 				{
 					Log.e("unity====","\u00fb\ufffd\ufffd\ufffd\u0131\ufffdtype===" + type);
 				}
 			}catch(Exception e)
 			{
 				e.printStackTrace();
 				desc = type;
 			}
 		}

 		return desc;
 	}
    
    /**
     * Written by the worker threads and the task, and read by the handler for the KB display.
     */
    int readLength = 0;
	int totalLength = 0;
	
	
	public class MyAsyncTask extends AsyncTask<String, Integer, Object>
	{
		
		/**
		 * Overwritten to 1 in doInBackground before the blocks are computed.
		 */
		private int threadNum = 3;
		/**
		 * Each worker counts it down once, either on its early return or in its finally block.
		 */
		private CountDownLatch threadsSignal;
		/**
		 * Monitor that guards the workers' additions to readLength and their setting of
		 * blockFailed.
		 */
		private byte[] lock = new byte[1];
		private boolean blockFailed = false;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.d("ZHou", "begin");
		}
		
		protected void initDir(){
			File tmpFile = new File(mSavePath);
			if(!tmpFile.exists()){
				tmpFile.mkdir();
			}
			
			File[] files = tmpFile.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				String strtemp = files[i].getName();
				// With AppVersion "1.3", this deletes slg_update_1.2.apk and its parts but keeps
				// slg_update_1.3.apk and slg_update_1.3.apk0.
				if(strtemp.contains("slg_update_") && !strtemp.contains(AppVersion)){
					files[i].delete();
				}
			}
		}
		
		/**
		 * Renames part 0 to the final path, then appends parts 1 onward in index order and deletes
		 * each one after copying. The order matters because the parts are consecutive byte ranges.
		 */
		protected File mergeFiles(File[] tempFiles)throws IOException
		{
			tempFiles[0].renameTo(new File(mFullSavePath));

			File file = new File(mFullSavePath);
			BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
			
			for (int i = 1; i < threadNum; i++)
			{
				BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(tempFiles[i]));
				int blockCount = 0;
				byte b[] = new byte[4096];
				int len = 0;
				while ((len = inputStream.read(b)) != -1)
				{
					blockCount++;
					outputStream.write(b, 0, len);
					if (blockCount % 10 == 0){
						outputStream.flush();
					}
				}
				inputStream.close();
				outputStream.flush();
				tempFiles[i].delete();
			}

			outputStream.flush();
			outputStream.close();
			return file;
		}
		
		@Override
		protected Object doInBackground(String... params) {

			super.onProgressUpdate(0);
			
			initDir();
			threadNum = 1;
			// Reset here; worker constructors then add the sizes of existing temp files, so
			// resumed bytes count toward progress.
			readLength = 0;
			File downloadFile = null;
			
			progressHandler.sendEmptyMessage(0);

			try
			{
				String urlStr = params[0].toString();
				URL url = new URL(urlStr);
				try
				{
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setAllowUserInteraction(true);
					conn.setRequestMethod("GET");
					conn.setReadTimeout(5000);
					conn.setRequestProperty("User-Agent", "NetFox");

					// This request only reads the total length; the connection is closed before
					// any body is read.
					conn.setRequestProperty("Range", "bytes=" + 0 + "-");
					conn.connect();
					if (conn.getResponseCode() >= 400)
					{
						throw new IOException("response code " + conn.getResponseCode());
					}

					// Is -1 when the server sends no length; the last block then gets a negative
					// end, and its worker requests an open range.
					totalLength = conn.getContentLength();
					conn.disconnect();

					downloadFile = new File(mFullSavePath);
					// A file of the exact length is reused as already downloaded; one of any other
					// size is deleted and downloaded again.
					if (downloadFile.exists())
					{
						if (totalLength == downloadFile.length())
						{
							readLength = totalLength;
							mCurProgress = 100;
							progressHandler.sendEmptyMessage(0);
							return downloadFile;
						}
						else
						{
							downloadFile.delete();
						}
					}

					threadsSignal = new CountDownLatch(threadNum);
					// For example, totalLength 3000 with 3 threads gives blockLength 1000 and
					// ranges 0–999, 1000–1999 and 2000–3000.
					long blockLength = totalLength / threadNum;
					blockDownloadThread[] downloadList = new blockDownloadThread[threadNum];
					for (int i = 0; i < threadNum; i++)
					{
						
						long startPos = i * blockLength;
						long endPos;
						if (i == threadNum - 1)
						{
							endPos = totalLength;
						}
						else
						{
							endPos = (i + 1) * blockLength - 1;
						}

						downloadList[i] = new blockDownloadThread(this, startPos, endPos, urlStr, i);

						downloadList[i].start();
					}

					// Polls every 100 ms; for example, 750,000 of 3,000,000 bytes gives 25.
					while (threadsSignal.getCount() > 0)
					{
						mCurProgress = (int) ((float) readLength / totalLength * 100.0f);
						progressHandler.sendEmptyMessage(0);

						Thread.sleep(100);
					}
					threadsSignal.await();

					mCurProgress = (int) ((float) readLength / totalLength * 100.0f);
					progressHandler.sendEmptyMessage(0);

					File[] tempFiles = new File[threadNum];
					for (int i = 0; i < threadNum; i++)
					{
						tempFiles[i] = downloadList[i].tempFile;
					}
					// When any block failed, null is returned so no install happens, and the temp
					// parts stay on disk so a later run can resume.
					downloadFile = blockFailed ? null : mergeFiles(tempFiles);
				}
				catch (IOException e)
				{
					// Covers error status codes, connection failures and merge failures alike.
					progressHandler.sendEmptyMessage(3);
					e.printStackTrace();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			}
			catch (MalformedURLException e)
			{
				progressHandler.sendEmptyMessage(3);
				e.printStackTrace();
			}

			return downloadFile;
		}

		
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			
			if (progress != null)
				progress.setProgress(values[0]);
			
			Log.d("ZHou","progress:" + values[0].toString());
			
			if (progress != null)
				Log.d("ZHou","bar progress:" + progress.getProgress());
		}

		@Override
		protected void onPostExecute(Object result) {
			// Null means the download failed; the worker or catch block has already posted a
			// message.
			if (result == null)
			{
				return;
			}
			downlaodEnd = true;
			Log.d("ZHou", "end");
			progressHandler.sendEmptyMessage(1);
			installAPK();
		}
        


		/**
		 * Downloads one byte range into its own temp file, named after the final path plus the
		 * block index.
		 */
		class blockDownloadThread extends Thread
		{
			private String urlStr = null;
			private File tempFile = null;
			private long startPosition = 0;
			private long endPosition = 0;
			private MyAsyncTask callObj = null;

			public blockDownloadThread(MyAsyncTask obj,long startPosition,long endPosition,String urlStr,int id)
			{
				callObj = obj;
				this.startPosition = startPosition;
				this.endPosition = endPosition;
				this.urlStr = urlStr;

				try
				{
					tempFile = new File(mFullSavePath + id);
					if (!tempFile.exists())
					{
						tempFile.createNewFile();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

				// Resumes from bytes already on disk; for example, 400 bytes in part 0 make its
				// request start at 400.
				long len = tempFile.length();
				readLength += len;
				this.startPosition += len;
			}

			@Override
			public void run()
			{
				if (tempFile == null)
				{
					return;
				}

				// A part that is already complete counts down without opening a connection.
				if (endPosition >= 0 && startPosition >= endPosition)
				{
					callObj.threadsSignal.countDown();
					return;
				}

				int readLen = 0;
				BufferedOutputStream outputStream;
				InputStream inputStream;
				try
				{
					URL url = new URL(urlStr);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setAllowUserInteraction(true);
					conn.setRequestMethod("GET");
					conn.setReadTimeout(10000);
					conn.setRequestProperty("User-Agent", "NetFox");

					// A negative end gives an open range such as "bytes=400-".
					conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + (endPosition >= 0 ? endPosition : ""));
					inputStream = conn.getInputStream();

					// Appends so new bytes follow the ones kept from an earlier run.
					outputStream = new BufferedOutputStream(new FileOutputStream(tempFile.getPath(), true));

					conn.connect();
					long i = 0;

					if (conn.getResponseCode() < 400 && inputStream != null)
					{
						byte b[] = new byte[1024];
						while ((readLen = inputStream.read(b)) != -1)
						{
							outputStream.write(b, 0, readLen);
							i++;
							synchronized(callObj.lock)
							{
								readLength += readLen;
							}
							// Flushes every 10 reads, up to about 10 KB, so the temp file length
							// stays close to the bytes received if the process stops.
							if (i % 10 == 0)
							{
								outputStream.flush();
							}
						}
					}
					else
					{
						// 下载错误
						synchronized(callObj.lock)
						{
							// A single failed block marks the whole download as failed, so the
							// task skips the merge.
							callObj.blockFailed = true;
							progressHandler.sendEmptyMessage(3);
						}
					}
					conn.disconnect();
					outputStream.flush();
					outputStream.close();
					inputStream.close();

				}
				catch (IOException e)
				{
					e.printStackTrace();
					callObj.blockFailed = true;
					progressHandler.sendEmptyMessage(3);
				}
				finally
				{
					// Runs on success and on error, so the task's polling loop always ends.
					callObj.threadsSignal.countDown();
				}
			}
		}

	};
	
	
}
