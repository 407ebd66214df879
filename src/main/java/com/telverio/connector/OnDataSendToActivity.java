package com.telverio.connector;

/**
 * Callback that receives the task result from ClientTask.onPostExecute.
 */
public interface OnDataSendToActivity {

	public void onReceiveData(Object data);
}
