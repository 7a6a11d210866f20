/*
 * Shows the live consultation progress for one department as a list. onCreate asks the background
 * service for register data. callBackFunction receives it, picks the department whose index came
 * in the "type" intent extra, and rebuilds the adapter. Each row shows one RegisterItem, and one
 * notice row follows them; its text depends on whether the list is empty. Doctor photos come from
 * a cache under the app files directory, or are fetched on a worker thread, saved to that cache
 * and then set on the row's ImageView from the UI thread. The service is stopped on pause and
 * re-checked on resume.
 */
package com.selbenix.Hospital.Register.ArmedForceTYSD.Register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.Hospital.Register.ArmedForceTYSD.MainMenu;
import com.selbenix.Hospital.Register.ArmedForceTYSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DepartmentRegisterReader extends CommonFunctionCallBackActivity {
	
	private ListView base;
	/**
	 * Rows shown by the adapter; replaced wholesale on each callback, and never null after
	 * callBackFunction runs.
	 */
	private ArrayList<RegisterItem> allDocList = new ArrayList<RegisterItem>();
	private CommonFunction cf;

	//picture
	private int width,height;
	private Context context;
	private final int isShowType = 0;
	/**
	 * Index into the department key list sent by the service; defaults to 0 when the extra is
	 * missing.
	 */
	int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registerlist);
        type = getIntent().getIntExtra("type", 0);

        context = this;
        // The placeholder's intrinsic size is kept so downloaded or cached photos are laid out at
        // exactly the placeholder's size.
        BitmapDrawable bitmap = (BitmapDrawable)getResources().getDrawable(R.mipmap.lived00);
        height = bitmap.getIntrinsicHeight();
        width = bitmap.getIntrinsicWidth();

    	cf = new CommonFunction(this.getClass().getSimpleName(), this, false, 5001, 1100);
    	base = (ListView)findViewById(R.id.base);
    	
    	// The reply arrives asynchronously in callBackFunction, which fills the list.
    	cf.sendMessageToService(CommandPool.getRegisterListData);
    	
     	ImageButton retBtn = (ImageButton)findViewById(R.id.ret);
    	retBtn.setOnClickListener(returnToLastPage);
    	
    	cf.startLog(CommandList.FlurryID);
    	cf.checkService();
	}
	
	@Override
	protected void onResume() {
		cf.checkService();
		super.onResume();
		cf.nslog("on resume");
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back and Home both leave the page; the key code is rewritten so the superclass sees
			// an ordinary key rather than a second back press.
			keyCode = KeyEvent.KEYCODE_0;
			returnSelectPage();
			break;
		case KeyEvent.KEYCODE_HOME:
			keyCode = KeyEvent.KEYCODE_0;
			returnSelectPage();
			break;
		default:
			break;
		}
        return super.onKeyDown(keyCode, event);
    }
    
    private void returnSelectPage() {
    	Intent intent = new Intent();
    	intent.setClass(this, MainMenu.class);
		// Marks the page as leaving on purpose before finishing.
		cf.setGoToNextPage(true);
    	finish(); 	
    }
	
	private final View.OnClickListener returnToLastPage = new View.OnClickListener(){

    	@Override
		public void onClick(View arg0) {
    		returnSelectPage();
		}
    	
    };
    
    /**
     * Reopens MainMenu on restart; cf is checked because this callback does not itself guarantee
     * onCreate has assigned it.
     */
    @Override
    public void callBackFunctionRestart() {
    	super.callBackFunctionRestart();
		Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		startActivity(intent);
		if(cf!=null)
			cf.setGoToNextPage(true);
		finish();
    }
    
    @Override
    protected void onPause() {
    	// Service messages stop while the page is hidden; onResume calls checkService again.
    	cf.sendMessageToService(CommandPool.stopService);
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	cf.stopIntent();
    	super.onDestroy();
    }
    
    /**
     * The String array passed in only sets the row count; getView ignores it and reads allDocList
     * by position.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
	 	
    	public MyCustomAdapter(Context context,int textViewResourceId,String[] objects) {
    		super(context,textViewResourceId,objects);
    	}
		
    	@Override  
    	public View getView(int pos,View cvi,ViewGroup parent) {
    		LayoutInflater inflater = getLayoutInflater();
    		// A fresh row is inflated on every call (the recycled view is ignored), so no state
    		// from an earlier position leaks into this row.
    		View row = inflater.inflate(R.layout.registerlistitem, parent, false);
    		// The last position is the notice row; e.g. three items give totalCount 4, so
    		// positions 0 to 2 are doctors and 3 is the notice.
    		if(pos == totalCount-1) {
    			((LinearLayout) row.findViewById(R.id.part1)).setVisibility(View.GONE);
    			((LinearLayout) row.findViewById(R.id.part2)).setVisibility(View.VISIBLE);
    			TextView part2Text_tv = (TextView) row.findViewById(R.id.part2Text);
    			part2Text_tv.setVisibility(View.VISIBLE);
    			// With an empty list only the notice row exists, and it shows the no-numbers
    			// message instead of the usage notice.
    			if(allDocList.size()>0)
    				part2Text_tv.setText(
    						"\u2022 以上為該醫師該診次看診進度查詢，本資訊僅供參考之用，實際看診順序仍以現場燈號為準。\n" +
    						"\u2022 就診者過號時，請先向診間人員報到，將依過號處理原則依序安排就診。");
    			else
    				part2Text_tv.setText("目前沒有就診號碼，請來電查詢就診號，不便之處，敬請見諒。");
    			cf.nslog("Get it");
    		}
    		else {
	    		RegisterItem ri = allDocList.get(pos);
				((TextView) row.findViewById(R.id.dept)).setText(ri.getDeptName());
				
				
				// Items with doctor ID "9999" get no photo handling and keep whatever image the
				// layout defines.
				if(!ri.getDoctorIDString().equals("9999")){
	                final ImageView picture = (ImageView) row.findViewById(R.id.picture);
	                picture.getLayoutParams().height = height;
	                picture.getLayoutParams().width = width;
					final RegisterItem item = ri;
					// Cache path is the app files directory plus doctor/<id>.jpg, the same path
					// downloadFile writes to.
					final String imageFile = context.getFilesDir()+"/doctor/"+ri.getDoctorIDString()+".jpg";
					File file = new File(imageFile);
	                BitmapFactory.Options o = new BitmapFactory.Options();
	                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
	                if(!file.exists()) {
	                	// show the placeholder while the photo is fetched and cached in the background
	                	picture.setImageResource(R.mipmap.lived00);
						// Network I/O cannot run on the UI thread, so the fetch runs on its own
						// thread and posts the bitmap back.
						new Thread(new Runnable(){
						public void run(){
							Log.d("dev","DOWNLOAD FILE");
							downloadFile("https://photos.example/doctor/"+item.getDoctorIDString()+".jpg", picture, null, item.getDoctorIDString()+".jpg");
						}
						}).start();
	                }
	                else
	                	picture.setImageBitmap(decodeFile(imageFile));
								        
				}
				
				((TextView) row.findViewById(R.id.dayTime)).setText(ri.getTimeString());
				
				((TextView) row.findViewById(R.id.titleName)).setText(ri.getTitle());
				
				((TextView) row.findViewById(R.id.roomNO)).setText(ri.getRoom());
				
				TextView doctorName_tv = (TextView) row.findViewById(R.id.doctorName);
				if (ri.getDoctor()!=null)
					doctorName_tv.setText(ri.getDoctor());
				else
					doctorName_tv.setText("");
				TextView registerNo_tv = (TextView) row.findViewById(R.id.registerNo);
				registerNo_tv.setText(String.valueOf(ri.getNo()));
				// Status picks a mipmap by name with two zero-padded digits, e.g. status 3 gives
				// "live0603"; getIdentifier returns 0 when no such resource exists.
				String resName = String.format("live06%02d", ri.getStatus());
				registerNo_tv.setBackgroundResource(getResources().getIdentifier(resName, "mipmap", getPackageName()));
	    	}
    		return row;  
    	}
    }
    
    
    /**
     * Inflates registeritem7 for every row and binds no data to it.
     */
    public class MyCustomAdapterWeek7 extends ArrayAdapter<String> {
	 	
    	public MyCustomAdapterWeek7(Context context,int textViewResourceId,String[] objects) {
    		super(context,textViewResourceId,objects);
    	}
		
    	@Override  
    	public View getView(int pos,View cvi,ViewGroup parent) {
    		LayoutInflater inflater = getLayoutInflater();
    		View row = inflater.inflate(R.layout.registeritem7, parent, false);
    		
    		return row;  
    	}
    }
    
	/**
	 * Row count including the trailing notice row; set by showRegister and read by getView.
	 */
	private int totalCount = 0;
    @Override
    public void callBackFunction(Bundle myBundle){
    	super.callBackFunction(myBundle);
    	
    	HashMap<String, ArrayList<RegisterItem>> nsdata;
    	
    	nsdata = (HashMap<String, ArrayList<RegisterItem>>)myBundle.getSerializable(CommandPool.newRegisterList);
    	ArrayList<String> deptList_reg = myBundle.getStringArrayList(CommandPool.newRegisterDeptList);
    	// Falls back to an empty list when the key list is missing, too short for the index, or
    	// the map lacks that department.
    	if(deptList_reg!=null && deptList_reg.size()>type && nsdata!=null && nsdata.containsKey(deptList_reg.get(type)))
    	{
    		allDocList = nsdata.get(deptList_reg.get(type));
    		showRegister();
    	}
    	else
    	{
    		allDocList = new ArrayList<RegisterItem>();
    		showRegister();
    	}
    }
    
    private void showRegister() {
    	if(allDocList==null)
    		return;
		// one extra row for the notice at the end of the list
		totalCount = allDocList.size()+1;
		// Empty strings only give the adapter its count of allDocList.size()+1 rows.
		String comment[] = new String[totalCount];
		MyCustomAdapter adapter = new MyCustomAdapter(this,R.layout.registerlistitem,comment);
		base.setAdapter(adapter);
	}
    
    
    /**
     * Runs on a worker thread: downloads the image, re-encodes it as JPEG at quality 90 into the
     * cache file, then sets it on target through runOnUiThread.
     */
    public void downloadFile(final String strUrl, final ImageView target, final FrameLayout layout, final String name) {
    	URL url = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    	
       HttpURLConnection urlConnection = null;
       InputStream in = null;
       try {
    	   urlConnection = (HttpURLConnection) url.openConnection();
    	   urlConnection.setDoInput(true);
    	   urlConnection.connect();
    	   in = urlConnection.getInputStream();
    	   byte[] photo = getBytes(in);
           final Bitmap image = BitmapFactory.decodeByteArray(photo, 0, photo.length);
	    	try {
	    		String imgPath = context.getFilesDir() + "/doctor/" + name;
	    		File photoFile = new File(imgPath);
	    		FileOutputStream fos = new FileOutputStream(photoFile);
	    		try {
	    	    // The closing finally block closes the file stream even if compress or flush
	    	    // throws.
	    	    image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
	    	    fos.flush();
	    		} finally {
	    	    fos.close();
	    		}
	    	    // Views may only be touched on the UI thread, so the bitmap is handed over there.
	    	    runOnUiThread(new Runnable() {
	    	        @Override
	    	        public void run() {
	    	        	target.setImageBitmap(image);	        	
	    	        }
	    	    });
	    	} catch (Exception e) {
	    	    e.printStackTrace();
	    	}
            

        }catch(IOException ex){
        	ex.printStackTrace();
        } finally {
        	// Stream and connection are released on every path, including failed reads.
        	if (in != null) try { in.close(); } catch (IOException e) { }
        	if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Reads the stream in 1024-byte chunks until read returns -1 and returns all bytes read; an
     * empty stream gives an empty array.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }
    
    /**
     * Decodes a cached photo with purgeable options; returns null for a null path.
     */
    public Bitmap decodeFile(String imgPath) {
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inPurgeable = true;
        // inNativeAlloc only exists on some platform versions, so it is set by reflection
        try{
            // A missing field or refused access is swallowed, so decoding proceeds with only
            // inPurgeable set.
            Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
            field.setBoolean(o2, true);
        }
        catch(IllegalArgumentException e) {} 
        catch(SecurityException e) {} 
        catch(IllegalAccessException e) {} 
        catch(NoSuchFieldException e) {} 
        
        if(imgPath==null)
        	return null;
        else
        {
	        return BitmapFactory.decodeFile(imgPath,o2);
        }
    }
    
    
}
