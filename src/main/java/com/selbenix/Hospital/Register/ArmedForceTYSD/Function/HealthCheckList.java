/*
 * Shows health-check plan images in a list and keeps each image as a file in the app's private
 * "healthcheck" folder. Missing files are downloaded on background threads. onCreate reuses the
 * GetHealthCheckList loader kept on the application object, or creates it, and shows a cancellable
 * progress dialog. If the loader already holds a list, the screen is drawn at once, and then
 * getData is called. getMessageFromSubClass fills the name arrays, starts downloads for absent
 * files and installs an adapter. The information button switches the ListView between plan images
 * and memo text, and Back first undoes that switch before finishing.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Function;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.PlanItem;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.GetHealthCheckList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class HealthCheckList extends CommonFunctionCallBackActivity implements GetInternetDataCallBack{
	private CommonFunction cf;
	private Context context;
	private ListView base;
	/**
	 * list holds the image file names for ShowImageList. memoList holds a placeholder at index 0
	 * and then the memo strings, so index i of the memo view matches row i. Both stay null until
	 * getMessageFromSubClass(0) runs.
	 */
	private String [] list, memoList;
	private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
		public void onClick(View v) {
			returnSelectPage();
		}
	};
	/**
	 * Shown from onCreate until data arrives. Cancelling it dismisses it and leaves through
	 * returnSelectPage.
	 */
	private ProgressDialog statusShower;
	private ApplicationShare share;
	/**
	 * A selected state means the memo view is showing. getMessageFromSubClass reads it to decide
	 * which adapter to install.
	 */
	private ImageButton showInformation;

	    @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.healthcheck);
			context = this;

			base=(ListView) findViewById(R.id.base);
			share = (ApplicationShare) this.getApplication();
			showInformation = (ImageButton)findViewById(R.id.information);
			cf = new CommonFunction(getClass().getSimpleName(),
					this,
					false,
					2021,
					1100);
			ImageButton backButt = (ImageButton) findViewById(R.id.ret);
			backButt.setOnClickListener(returnToLastPage);
			cf.startLog(CommandList.FlurryID);
			cf.checkService();
			statusShower = ProgressDialog.show(HealthCheckList.this,"","優質健檢方案載入中...",true,true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
			statusShower.setCanceledOnTouchOutside(false);

			// The loader lives on the application object, so a later visit reuses it. If it
			// already holds a checklist, the list is drawn right away, and getData is still called
			// afterwards.
			if(share.getHealthCheckList==null)
				share.getHealthCheckList = new GetHealthCheckList(HealthCheckList.this);
			if(share.getHealthCheckList.getChecklist()!=null)
				getMessageFromSubClass(0);
			share.getHealthCheckList.getData();
	 }

	 @Override
	protected void onStart() {

		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}
	 @Override
	protected void onStop() {
		super.onStop();
		cf.stopLog();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if (statusShower != null && statusShower.isShowing())
			statusShower.dismiss();
		super.onDestroy();
		cf.stopIntent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the booking screen returns with a result, this activity is handed back to the
		// shared loader.
		share.getHealthCheckList.changParentFunction(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both go through returnSelectPage. The key code is then swapped for
		// KEYCODE_0, so the superclass receives a key other than Back.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
	 		returnSelectPage();
	 		keyCode = KeyEvent.KEYCODE_0 ;
	 	}
	 	return super.onKeyDown(keyCode, event);
	}
	     /**
	      * While the memo view is showing, this switches back to the images instead of finishing.
	      * So the first Back leaves the memo view and a second Back closes the screen.
	      */
	     private void returnSelectPage(){
	    	 ImageButton info = (ImageButton)findViewById(R.id.information);
	    	 if(info.isSelected())
	    		 moreInformation(info);
	    	 else
	    		 finish();
	     }

	@Override
	public void callBackFunctionReturn() {

		super.callBackFunctionReturn();
		returnSelectPage();
	}
	@Override
	public void callBackFunctionRestart() {

		cf.nslog("Get restart message");
		returnSelectPage();
	}

	/**
	 * The boolean argument is not read.
	 */
	protected void cancel(boolean dialog){
		statusShower.dismiss();
		returnSelectPage();
	}

	/**
	 * The button's selected state picks the adapter, and then the state flips. For example, an
	 * unselected button installs the memo adapter and becomes selected, so a second tap restores
	 * the image list.
	 */
	public void moreInformation(View v){
		ImageButton moreInfo = (ImageButton)v;

		if(v.isSelected()){
			base.setAdapter(new ShowImageList(context, R.layout.imageitem,
					list));
		}else{
			base.setAdapter(new ShowMoreInformation(context, R.layout.imageitem,
					memoList));
		}

		moreInfo.setSelected(!moreInfo.isSelected());
	}


	/**
	 * Leaves the memo view first, so the image list is showing when booking (request code 1)
	 * returns to onActivityResult.
	 */
	public void onLineBooking(View v){
		ImageButton info = (ImageButton)findViewById(R.id.information);
    	 if(info.isSelected())
    		 moreInformation(info);
    	 startActivityForResult(new Intent(this, HealthCheckBooking.class),1);
	}

	/**
	 * Fetches filePath, decodes it as a bitmap and stores it at filename. Nothing is fetched
	 * unless filename resolves inside files/healthcheck. IOExceptions from the connection or the
	 * folder check are printed and swallowed.
	 */
	public void downloadFile(String filePath,ImageView iv,FrameLayout holdLayout,String filename){
			Bitmap btp = null;
	        try{
	            if(!isInsideHealthCheckFolder(new File(filename)))
	            	return;
	            // 建立一個URL物件
	            URL url = new URL(filePath);
	            // 建立一個HttpURLConnection物件
	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	            // The stream is closed before the connection is disconnected, even when reading
	            // throws.
	            byte [] buf;
	            try{
	            // setDoInput的預設值就是true
	            conn.setDoInput(true);
	            // 連結
	            conn.connect();
	            InputStream is = conn.getInputStream();
	            try{
	            	buf = getBytes(is);
	            }finally{
	            	is.close();
	            }
	            }finally{
	            	conn.disconnect();
	            }
	            // decodeByteArray gives null for bytes that are not an image. The compress call
	            // below then throws inside the try, and the catch deletes the temporary file.
	            btp = BitmapFactory.decodeByteArray(buf, 0, buf.length);
			    	File _storgeFile = null;
			    	try{
				    	// written aside and renamed, so a row drawn meanwhile never reads a half-written file
				    	_storgeFile = File.createTempFile("download", null, new File(filename).getParentFile());
				    	FileOutputStream foz = new FileOutputStream(_storgeFile);
				    	try{
				    	// The format depends on whether "jpg" appears anywhere in the path,
				    	// including folder names. Any other path is saved as PNG, where the
				    	// quality value of 90 has no effect.
				    	if(filename.indexOf("jpg")>-1)
				    		btp.compress(Bitmap.CompressFormat.JPEG, 90, foz);
				    	else
				    		btp.compress(Bitmap.CompressFormat.PNG, 90, foz);
				    	foz.flush();
				    	}finally{
				    	foz.close();
				    	}
				    	_storgeFile.renameTo(new File(filename));
				    	}catch(Exception e)
				    	{
				    		e.printStackTrace();
				    		if(_storgeFile != null)
				    			_storgeFile.delete();
				    		return;
				    	}
				    	// Only downloads started by a row pass an ImageView. The redraw is posted
				    	// to the list's UI thread, and invalidateViews makes getView run again and
				    	// find the file now on disk.
				    	if(iv != null)
				    		base.post(new Runnable() {
				    			@Override
				    			public void run() {
				    				base.invalidateViews();
				    			}
				    		});
	        }catch(IOException inne){
	        	inne.printStackTrace();
	        }
	}

		/**
		 * Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
		 * "healthcheck2" from matching. For example, files/healthcheck/../x.png resolves to
		 * files/x.png and returns false.
		 */
		private boolean isInsideHealthCheckFolder(File file) throws IOException{
			String basePath = new File(getFilesDir(), "healthcheck").getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}

		/**
		 * Copies the stream in 1024-byte chunks until read returns -1, so the whole response is
		 * held in memory.
		 */
		private byte[] getBytes(InputStream is) throws IOException{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
	    int byteData; // 儲存每次取出的資料
	    final int BUFF_SIZE = 1024;
	    byte[] data = new byte[BUFF_SIZE];
	    while((byteData = is.read(data, 0, BUFF_SIZE))!=-1){
	    	os.write(data, 0, byteData);
	    	os.flush();
	    }
	    return os.toByteArray();
	}

		 /**
		  * inNativeAlloc is set through reflection. Where that field does not exist, the
		  * NoSuchFieldException is printed and decoding goes on with the other options. A null
		  * path returns null without decoding.
		  */
		 public Bitmap decodeFile(String filepath){
		        Bitmap bmp = null;
		        BitmapFactory.Options opt = new BitmapFactory.Options();
		        opt.inPurgeable = true;
		        Field field;
				try {
					field = BitmapFactory.Options.class.getField("inNativeAlloc");
					field.setBoolean(opt, true);
					} catch (IllegalArgumentException e) {
					e.printStackTrace();
					} catch (SecurityException e) {
					e.printStackTrace();
					} catch (IllegalAccessException e) {
					e.printStackTrace();
					} catch (NoSuchFieldException e) {
					e.printStackTrace();
					}
		        	if (filepath != null){
		            bmp = BitmapFactory.decodeFile(filepath, opt);
		        	}
		         return bmp;
		}

	/**
	 * Each call inflates a fresh row, so convertView is never reused.
	 */
	public class ShowImageList extends ArrayAdapter<String> {

        public ShowImageList(Context context, int textViewResourceId,
     		   String[] Information) {
      	 	super(context, textViewResourceId, Information);

        }
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
      		LayoutInflater vi = getLayoutInflater();
      		convertView = vi.inflate(R.layout.imageitem, parent, false);

     		 final ImageView picture = (ImageView) convertView.findViewById(R.id.imageMemo);
     		 // Built the same way as the paths in getMessageFromSubClass, so a file prefetched
     		 // there is found here.
     		 final String dbFileName = context.getFilesDir()+"/healthcheck/"+list[position];
      		 File getFile = new File(dbFileName);
     		// For a file not yet on disk, an empty row is returned and a download thread is
     		// started with this row's ImageView so the list redraws when the file lands. Every
     		// getView call for the same missing file starts another thread.
     		if(!getFile.exists()){
     			// file not stored yet, download it in the background
     			new Thread(new Runnable() {

     				@Override
     				public void run() {
     					downloadFile("https://storage.example/healthcheck/"+list[position], picture, null,dbFileName);
     				}
     			}).start();
     			return convertView;
     		}
     		Bitmap btp = decodeFile(dbFileName);
     		// Scales the height so the image fills the list width and keeps its aspect. For
     		// example, a list 1080 wide and a 540x800 bitmap give 2.0 × 800 = 1600 px.
     		float scale = ((float)base.getWidth() / btp.getWidth());
     		scale *= btp.getHeight();
     		picture.getLayoutParams().height = (int)scale;
     		picture.getLayoutParams().width = base.getWidth();
     		picture.setImageBitmap(btp);
     		// Only row 0 responds to taps, by offering the PDF download.
     		if(position == 0)
   			 	picture.setContentDescription("下載優質健檢組合方案內容");
   		 	else
   		 	    picture.setContentDescription("本圖為優質健檢組合內容，詳細內容說明請下載PDF");
     		picture.setOnClickListener(new View.OnClickListener() {

     			@Override
     			public void onClick(View v) {
     				 if(position == 0)
     					 showConfirmationDialog();
     			}
     		});

        return convertView;
      	 }
        /**
         * Confirming opens the PDF address with ACTION_VIEW through whatever app handles it.
         * Cancelling only dismisses the dialog.
         */
        private void showConfirmationDialog() {
        	new AlertDialog.Builder(context)
        	.setMessage("是否要下載優質健檢組合方案內容？")
    		.setNegativeButton("取消", new DialogInterface.OnClickListener()
    		{

    			@Override
    			public void onClick( DialogInterface dialogInterface, int i)
    			{
    				dialogInterface.dismiss();
    			}
    		})
        	.setPositiveButton("確認",new DialogInterface.OnClickListener()
    		{

    			@Override
    			public void onClick( DialogInterface dialogInterface, int i)
    			{
    					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://storage.example/healthcheck/healthcheck.pdf"));
        				context.startActivity(intent);
    			}
    		}).create().show();
        }
 }

	/**
	 * Row 0 shows a fixed drawable, so the placeholder string at memoList[0] is never displayed.
	 * Rows 1..n show the memo texts in a text layout.
	 */
	public class ShowMoreInformation extends ArrayAdapter<String> {

		public ShowMoreInformation(Context context, int textViewResourceId,
				String[] Information) {
			super(context, textViewResourceId, Information);

		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			LayoutInflater vi = getLayoutInflater();
			if (position == 0){
				convertView = vi.inflate(R.layout.imageitem, parent, false);
				final ImageView picture = (ImageView) convertView.findViewById(R.id.imageMemo);

     			picture.setBackgroundResource(R.mipmap.health_check_11);
				picture.setContentDescription("自費健檢說明事項");
			}
			else {

				convertView = vi.inflate(R.layout.hc_memoitem, parent, false);
				TextView memoText = (TextView)convertView.findViewById(R.id.memoString);
				memoText.setText(memoList[position]);
			}
			return convertView;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void getMessageFromSubClass(int updateCode){

		super.getMessageFromSubClass(updateCode);
			// Code 0 means the loader's data is ready. Any other code only shows a failure alert
			// with id 999 and leaves the current rows as they are.
			if(updateCode==0){
				 list = share.getHealthCheckList.getChecklist();
				 // One slot longer than the memos, and pre-increment fills from index 1. For
				 // example, memos {"a","b"} give {"titleImage","a","b"}.
				 memoList = new String [share.getHealthCheckList.getMemolist().length+1];
				 memoList[0] ="titleImage";
				 int memoIndex=0;
				 for(String singleMemo : share.getHealthCheckList.getMemolist())
					 memoList[++memoIndex] = singleMemo;
				 // Prefetches with a null ImageView, so these threads do not redraw the list. Rows
				 // drawn before a file lands start their own download.
				 for(final String fileName : list){
					 final String dbFileName = HealthCheckList.this.getFilesDir()+"/healthcheck/"+fileName;
					 File checkFile = new File(dbFileName);
					 if(!checkFile.exists()){
				    	 Thread downloadPic = new Thread(new Runnable() {

				 			@Override
				 			public void run() {
						    	 downloadFile("https://storage.example/healthcheck/"+fileName, null, null,dbFileName);
				 			}
				 		});
				 		downloadPic.start();
					 }
				 }
					 // Each plan item's highlight and normal images are prefetched the same way,
					 // although this screen does not display them.
					 for(final PlanItem item : share.getHealthCheckList.getPlanItems())
					{
						final String fileNameHightlight = item.getImage_highlight();
					    final String dbFileNameHightlight = HealthCheckList.this.getFilesDir()+"/healthcheck/"+fileNameHightlight;
						 File checkFile = new File(dbFileNameHightlight);
						 if(!checkFile.exists()){
					    	 Thread downloadPic = new Thread(new Runnable() {

					 			@Override
					 			public void run() {
							    	 downloadFile("https://storage.example/healthcheck/"+fileNameHightlight, null, null,dbFileNameHightlight);
					 			}
					 		});
					 		downloadPic.start();
						 }
				    	final String fileNameNormal = item.getImage_normal();
				    	final String dbFileNameNormal = HealthCheckList.this.getFilesDir()+"/healthcheck/"+fileNameNormal;
    					checkFile = new File(dbFileNameNormal);
						 if(!checkFile.exists()){
					    	 Thread downloadPic = new Thread(new Runnable() {

					 			@Override
					 			public void run() {
							    	 downloadFile("https://storage.example/healthcheck/"+fileNameNormal, null, null,dbFileNameNormal);
					 			}
					 		});
					 		downloadPic.start();
						 }
					}
			// Matches the adapter to the button's current state, so a refresh keeps the view the
			// user is on.
			if(showInformation.isSelected())
				base.setAdapter(new ShowMoreInformation(context, R.layout.imageitem, memoList));
			else
				base.setAdapter(new ShowImageList(context, R.layout.imageitem, list));
			// Dismissed only if still showing, because a second callback can arrive after the
			// first one has already closed it.
			if(statusShower.isShowing())
				statusShower.dismiss();
		}else{
			cf.ShowAlertDialog("",
						 		 "更新失敗，無法確定目前所顯示的資訊是否為實際狀況，請退出本功能之後重新再試"
								,999);
		}
	}

	@Override
	public void getMessageFromSubClassByBundle(Bundle b) {
	}
	@Override
	public void getMessageFromSubClassByBundle(JSONArray jsonArray) {
	}
}
