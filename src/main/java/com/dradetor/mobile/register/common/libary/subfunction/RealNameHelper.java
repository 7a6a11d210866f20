/*
 * Uploads one RealNameDataItem in the background and reports the result through
 * RealNameHelperCallback. The item's upload string is gzipped with ZipUtils and posted with
 * NetworkHelper.postFHC. The last line of the reply is gunzipped and parsed as JSON. The upload
 * counts as successful only when the outer code is 0 and the inner data's isValid is 0.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.ZipUtils;
import com.dradetor.mobile.register.common.libary.data.RealName.RealNameDataItem;
import com.dradetor.mobile.utils.task.AsyncTask;

import org.json.JSONObject;

public class RealNameHelper {
	public interface RealNameHelperCallback {
		void uploadDidFinish( boolean isSuccessful, String msg, RealNameDataItem item);
	}
	public void upload( RealNameDataItem item, RealNameHelperCallback cb ) {
		// Each call runs its own task, so concurrent uploads do not share state.
		new GetData(item, cb).execute();
	}
	private static class GetData extends AsyncTask<Void, Void, Void> {
		private boolean isSuccessful;
		private String msg;
		private final RealNameDataItem realNameDataItem;
		private final RealNameHelperCallback callback;
		public GetData( RealNameDataItem rndi, RealNameHelperCallback cb ) {
			this.realNameDataItem = rndi;
			this.callback = cb;
		}
		@Override
		protected Void doInBackground( Void... voids ) {
			try {
				String urlStr = "https://upload.clinic-server.example/ask/realname/realname";
				String dataStr = ZipUtils.gzip(this.realNameDataItem.toUploadString());
				String response = NetworkHelper.postFHC( urlStr, dataStr );
				// The payload is on the last line of the response
				String[] resArray = response.split("\n");
				// A reply with no newline is used whole.
				response = resArray[ resArray.length - 1 ];
				JSONObject jsonObject = new JSONObject(ZipUtils.gunzip(response));
				int code = jsonObject.getInt("code");
				// A non-zero code leaves isSuccessful false and msg null.
				if( code == 0 ) {
					JSONObject data = new JSONObject(jsonObject.getString("data"));
					if( data.getInt("isValid") == 0 ) {
						isSuccessful = true;
					} else {
						msg = data.getString("desc");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception text becomes the message passed to the callback.
				msg = e.toString();
			}
			return null;
		}
		@Override
		protected void onPostExecute( Void aVoid ) {
			super.onPostExecute( aVoid );
			// A null callback is allowed; the result is then discarded. Otherwise the original
			// item is passed back with the result.
			if( this.callback != null ) {
				this.callback.uploadDidFinish(this.isSuccessful, this.msg, this.realNameDataItem);
			}
		}
	}
}
