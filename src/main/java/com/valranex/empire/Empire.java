/*
 * Hosts the cocos2d-x game view and turns requests posted through JNIHelper into UI work on the
 * main thread. onCreate gives the activity's Handler to JNIHelper and sets up the database, HTTP
 * and pay-result helpers. Messages posted through JNIHelper carry a what code that picks a branch
 * in handleMessage: dialogs, opening a store URL, CMCC billing, exit confirmation, Baidu tracking
 * or an Alipay result check. Results go back to native code through JNIHelper's native methods:
 * setCMCCPurchaseResult, setAlipayResult and onGameExit.
 */
package com.valranex.empire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cmcc.billing.CmccBilling;
import com.welrafen.game.util.DBUtil;
import com.welrafen.game.util.HttpHelper;
import com.welrafen.game.util.PayInfo;
import com.welrafen.game.util.PayInfoManager;
import com.welrafen.game.util.PayResultListener;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Empire extends Cocos2dxActivity implements PayResultListener {

	public static final int SHARE_SINA_WEIBO = 2;
	public static final int SHARE_TENCENT_WEIBO = 3;
	public static final int PURCHASE_COIN = 4;
	public static final int UPDATE_SINA_WEIBO = 5;
	public static final int UPDATE_TENCENT_WEIBO = 6;
	public static final int TOAST = 7;
	public static final int SHARE_WECHAT = 8;
	public static final int SHARE_WECHAT_FRIENDS = 9;
	public static final int CMCC_PURCHASE = 16;
	public static final int CMCC_EXIT = 17;
	public static final int START_LOG = 18;
	public static final int FORCE_EXIT = 19;
	public static final int EVENT_TRACKER = 20;
	public static final int VIEW_ENTRY_TRACKER = 21;
	public static final int VIEW_EXIT_TRACKER = 22;
	/**
	 * JNIHelper keeps its own copies of 4, 20, 21 and 22. A mismatch lands in the default branch
	 * and is silently dropped.
	 */
	public static final int CHECK_ALIPAY_RESULT = 275;
	public static final int SHOW_DIALOG = 1;
	/**
	 * Only the confirm button ends the game, and it does so by posting FORCE_EXIT so that the
	 * native onGameExit runs from the handler; cancel only dismisses the dialog.
	 */
	private void openExitAppDialog() {
		  final Dialog dlg=new AlertDialog.Builder(this)  
		  .setTitle("")  
		  .setMessage(this.getString(R.string.exit_tips))  
		  .setPositiveButton(this.getString(R.string.confirm_label), new DialogInterface.OnClickListener() {  
		  @Override  
		   public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
				mHandler.sendEmptyMessage(FORCE_EXIT);  
		   }  
		  }).setNegativeButton(this.getString(R.string.cancel_label), new DialogInterface.OnClickListener() {  
		  @Override  
		   public void onClick(DialogInterface dialog, int which) {  
		  dialog.dismiss();  		   }  
		  })  
		  .create();  
		 dlg.show();  

		  }
	private void cmccPurchase(String purchaseCode) {
		CmccBilling.purchase(this, purchaseCode, new CmccBilling.OnPurchaseListener() {
		  @Override
		   public void onResult(String purchaseCode, boolean paid) {
				// Only a paid result reaches native code; failed or cancelled purchases are
				// dropped without a callback.
				if (paid) {
					JNIHelper.setCMCCPurchaseResult(purchaseCode);
				}
		   }
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// mHandler is a field initializer, so it already exists here; JNIHelper needs it before it
		// can post any message.
		JNIHelper.init(mHandler);
		DBUtil.getInstance().init(this);
		ConnectivityManager manager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// HttpHelper reads the network type through this manager, so this must run before any
		// request is made.
		HttpHelper.getInst().initHelper(manager);
		// Registers this activity as the PayResultListener, whose onPayResult passes results on to
		// native code.
		PayInfoManager.getInstance().setResultListener(this);
	}

	/**
	 * The handler is built while the activity is constructed, so its messages run on the main
	 * looper, where dialogs and startActivity are allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what)
			{
			case CHECK_ALIPAY_RESULT:
				// msg.obj must be the PayInfo that JNIHelper.checkAlipayResult builds; any other
				// type fails this cast.
				PayInfo payInfo = (PayInfo)msg.obj;
				PayInfoManager.getInstance().checkPayResult(payInfo.getoId(), payInfo.getpId(), payInfo.getSize());
				break;
			case SHOW_DIALOG:
				DialogMessage dm = (DialogMessage)msg.obj;
				openDialog(dm.title, dm.msg);
				break;
			// msg.obj is the store URL, opened by whatever app handles an ACTION_VIEW intent.
			case PURCHASE_COIN:
				openUrl((String)msg.obj);
				break;
			// TOAST requests are shown as an untitled dialog, not as an Android Toast.
			case TOAST:
				openDialog("", (String)msg.obj);
				break;
			case CMCC_PURCHASE:
				Log.i("CMCC_PURCHASE", (String)msg.obj);
				cmccPurchase((String)msg.obj);
				break;
			case CMCC_EXIT:
				openExitAppDialog();
				break;
			case FORCE_EXIT:
				JNIHelper.onGameExit();
				break;
			case EVENT_TRACKER:
			{
				// event info arrives as "id|label"
				String eventInfo = (String)msg.obj;
				Log.i("EVENT_TRACKER", "info:" + eventInfo);
				// The string must contain '|', otherwise idx is -1 and substring throws;
				// "login|home" gives idx 5, id "login" and label "home".
				int idx = eventInfo.indexOf("|");
				BaiduTracker.eventTracker(Empire.this, eventInfo.substring(0, idx), eventInfo.substring(idx + 1, eventInfo.length()));
				break;
			}
			case VIEW_ENTRY_TRACKER:
				BaiduTracker.viewStartTracker(Empire.this, (String)msg.obj);
				break;
			case VIEW_EXIT_TRACKER:
				BaiduTracker.viewEndTracker(Empire.this, (String)msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPayResult(String pId, int type) {
		// The game receives only the type, as a decimal string; pId appears only in the toast.
		Toast.makeText(this, pId + "成功！", Toast.LENGTH_SHORT).show();
		JNIHelper.setAlipayResult(String.valueOf(type));
	}
	
	private void openDialog(String title, String info) {
		  Dialog dlg=new AlertDialog.Builder(this)  
		  .setTitle(title)  
		  .setMessage(info)  
		  .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		  @Override  
		   public void onClick(DialogInterface dialog, int which) {  
		  dialog.dismiss();  		   }  
		  })  
		  .create();  
		 dlg.show();  
	}
	
	
	/**
	 * startActivity throws ActivityNotFoundException if no installed app can view the parsed URI.
	 */
	private void openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so StatService can measure how long the activity stays in the
		// foreground.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The chooser below asks for red, green and blue at 5, 6 and 5 bits, no alpha, a 16-bit
		// depth buffer and an 8-bit stencil buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Empire should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        
        return glSurfaceView;
	}
    static {
         // Loaded when the class is first initialized, before onCreate, so the native methods
         // JNIHelper declares can be bound when the handler calls them.
         System.loadLibrary("cocos2dcpp");
    }
}
