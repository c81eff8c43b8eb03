/*
 * Shows a list of Bluetooth devices: the bonded ones, plus any found by a Bluetooth LE scan, with
 * each address shown once. The list is rebuilt and a scan started on every resume and on every tap
 * of the discover button. While the scan runs, a busy spinner is shown, and dismissing that
 * spinner stops the scan through onDismiss. Scan results arrive on the scan callback and are moved
 * onto the UI thread before they touch the list. Tapping a row broadcasts a connect request with
 * the device address to BLEService and closes the activity.
 */
package com.alvovan.docsky;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragDevices extends ListFragment implements View.OnClickListener, DialogInterface.OnDismissListener{
	
	private boolean mNeedUpdatePreferences = false;
	private Context mCtx = null;
	private Object mLock;
	/**
	 * Backing list for the SimpleAdapter, where each map holds a name, an address and the
	 * BluetoothDevice. The adapter is built over this exact list, so the list is only cleared or
	 * appended, never replaced.
	 */
	private List<Map<String, Object>> mRecords;
	private BaseAdapter mAdapter;
	
	private static final String sName = "_name";	
	private static final String sAddr = "_address";
	/**
	 * Not among the adapter's columns; it is stored only so that onListItemClick can get the
	 * device object back.
	 */
	private static final String sDevice = "_bt_device";
	
	private static String TAG_BUSY = "busy";
	private LoadingFragment mSpinner;
	private ScanCallback mScanClbk;
		
	@Override
	public void onCreate(Bundle state){
		super.onCreate(state);	
		mCtx = getActivity();
		mLock = new Object();
		// Kept in a field so that stopLeScan passes the same callback instance that startLeScan
		// registered.
		mScanClbk = new ScanCallback();
		mSpinner = new LoadingFragment();
		// Makes this fragment's onDismiss run when the spinner is dismissed, which stops the LE
		// scan.
		mSpinner.setOnDismissListener(this);
		// Runs after mCtx is set, because the adapter is built with that context.
		initAdapter();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Done here rather than in onCreate, because getView only returns the view after
		// onCreateView has inflated it.
		getView().findViewById(R.id.btn_discover).setOnClickListener(this);	
		Intent gattServiceIntent = new Intent(mCtx, BLEService.class);
		mCtx.startService(gattServiceIntent);		
	}
	@Override
	public void onDestroy(){
		super.onDestroy();		
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		mSpinner.show(getFragmentManager(),TAG_BUSY);
		uiRefreshPairedDevices();
		// The scan starts before Bluetooth is checked; if the adapter turns out to be off, the
		// block below stops the scan again.
		startLeScan();	
		
		BluetoothManager bluetoothManager = (BluetoothManager) mCtx.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        
        // Bluetooth is off: ask the user to enable it and stop scanning
        if(!mBluetoothAdapter.isEnabled()){
        	final AlertDialog.Builder alert = new AlertDialog.Builder(mCtx,R.style.CustomDialogTheme);
    		alert.setTitle(R.string.text_bt_title);
        
    		alert.setMessage(R.string.text_bt_message);
        
    		alert.setPositiveButton("Ok",new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog,int whichButton){
        		
        		    startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
        		
        		}
    		});
    		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog, int whichButton){
    			}
    		});
    		AlertDialog dialog = alert.create();
    		dialog.show();
    		stopLeScan();
    		// Dismissing the spinner ends the busy state, since no scan results will come while
    		// Bluetooth is off.
    		mSpinner.dismiss();
    	}   
	}
	
	
	
	@Override
	public void onPause(){
		// Guarded because the spinner may already be gone, for example after the Bluetooth-off
		// branch of onResume dismissed it.
		if(mSpinner.isAdded()){
    		mSpinner.dismiss();	
    	}
		super.onPause();
	}
	
	private void initAdapter(){
		String [] from = {sName, sAddr};
		mRecords = new ArrayList<Map<String,Object>>();
		// The columns pair by position: the name goes into row_title and the address into
		// row_description.
		mAdapter = 	new SimpleAdapter(mCtx, mRecords, R.layout.row_device, from, new int[]{R.id.row_title, R.id.row_description});
		setListAdapter(mAdapter);
	}
	private void uiRefreshPairedDevices(){
		// Clearing also drops devices found by earlier scans, so only the bonded devices remain
		// until the new scan reports again.
		mRecords.clear();
		Set<BluetoothDevice> devs = Util.getBondedDevices();
		// When Util returns null, the list stays empty and the adapter is not notified here.
		if(devs != null){
			for(BluetoothDevice dev : devs){
				uiAppendDevice(dev);
			}
			
			Log.d("", "bonds:"+devs.size());
			mAdapter.notifyDataSetChanged();						
		}else {
			Log.w("", "none of bonded devices");
		}
	}
	
	private void uiAppendDevice(BluetoothDevice dev){
		// Duplicates are detected by address, so a bonded device that also shows up in the scan
		// appears only once.
		if(!uiIsInList(dev)){
			Map<String, Object> record = new HashMap<String, Object>();
			record.put(sName, dev.getName());
			record.put(sAddr, dev.getAddress());
			record.put(sDevice, dev);
			mRecords.add(record);
			mAdapter.notifyDataSetChanged();
		}	
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
 
        return  inflater.inflate(R.layout.frag_devices, container, false);
    }
	@Override 
	public void onClick(View v) {
		if(v.getId() == R.id.btn_discover){
			mSpinner.show(getFragmentManager(),TAG_BUSY);		
			uiRefreshPairedDevices();
			startLeScan();
					
		}
	}
	@Override
    public void onDismiss(DialogInterface dialog){
        stopLeScan();
    }

	@Override
	public void onListItemClick(ListView l, View v, int pos, long id){
		
		
		// pos indexes mRecords directly, because the adapter shows that list in the same order.
		BluetoothDevice dev = (BluetoothDevice)mRecords.get(pos).get(sDevice);
		Intent intent = new Intent(BLEService.ACTION_CONNECT);
		
		intent.putExtra("ADDRESS",dev.getAddress());
		mCtx.sendBroadcast(intent);
		// The activity closes right after the broadcast, without waiting for the connection.
		getActivity().finish();		
	}

	private void startLeScan(){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();		
		adapter.startLeScan(mScanClbk);		
	}
	private void stopLeScan(){
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.stopLeScan(mScanClbk);
	}	
	private void appendDevice(final BluetoothDevice device){
		
		// LE scan callbacks can arrive off the main thread, so this keeps mRecords and the adapter
		// changed only on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				uiAppendDevice(device);	
			}
		});
	}
	private boolean uiIsInList(BluetoothDevice device){
		for(Map<String, Object> record : mRecords){
			// Compares by address string, because a new BluetoothDevice object can be delivered
			// for the same device.
			if(record.get(sAddr).toString().equals(device.getAddress())){
				return true;
			}
		}
		return false;
	}	
	class ScanCallback implements BluetoothAdapter.LeScanCallback{
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			
			// RSSI and the scan record are ignored; the device is reported on every advertisement,
			// and uiAppendDevice drops the repeats.
			appendDevice(device);		
		}
		
	}
}
